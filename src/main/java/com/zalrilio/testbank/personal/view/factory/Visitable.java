/*
 * Items implement type to obtain their view type from a TypeFactory.
 */
package com.zalrilio.testbank.personal.view.factory;

public interface Visitable {
    int type(TypeFactory typeFactory);
}
