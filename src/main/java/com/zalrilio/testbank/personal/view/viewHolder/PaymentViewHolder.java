/*
 * Binds a PaymentEntity into a selectable payment-method tile: it stores the entity's payment
 * value in the inherited signId, shows its icon and type text, and switches the tile between
 * pressed and plain styling by its selected flag.
 */
package com.zalrilio.testbank.personal.view.viewHolder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.PaymentEntity;

public class PaymentViewHolder extends BaseViewHolder {
    /**
     * 图标
     */
    private ImageView iconImage;
    private ImageView jiaobiaoImage;

    private TextView paymentTv;

    private final RelativeLayout mLayout;

    public PaymentViewHolder(View itemView) {
        super(itemView);

        iconImage = itemView.findViewById(R.id.payment_icon_img);
        jiaobiaoImage = itemView.findViewById(R.id.payment_jiaobiao_img);
        paymentTv = itemView.findViewById(R.id.payment_tv);
        mLayout = itemView.findViewById(R.id.layout);
    }

    @Override
    public void bindViewData(final Object data) {
        PaymentEntity paymentEntity = (PaymentEntity)data;
        // Stored on the holder so the payment value of this row can be read from it after binding.
        signId = paymentEntity.getPayment();


        iconImage.setBackgroundResource(paymentEntity.getIconImage());
        paymentTv.setText(paymentEntity.getPayType());

        // Selected tiles get the pressed background, a visible corner image and white text.
        // Unselected tiles fall back to the plain background and hide the corner image with
        // INVISIBLE, which keeps its space in the layout.
        if (paymentEntity.isSelect()){
            mLayout.setBackgroundResource(R.drawable.vip_btn_press);
            jiaobiaoImage.setVisibility(View.VISIBLE);
            paymentTv.setTextColor(Color.WHITE);
        }else {
            mLayout.setBackgroundResource(R.drawable.vip_btn);
            jiaobiaoImage.setVisibility(View.INVISIBLE);
            paymentTv.setTextColor(Color.parseColor("#666666"));
        }
    }
}
