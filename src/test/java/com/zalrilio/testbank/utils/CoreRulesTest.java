/*
 * Unit checks of utility rules under Robolectric: phone and letter checks, and conversion between
 * plain and circled answer letters. Also the encrypt-then-decrypt envelope with its refusals, and
 * time and size formats.
 */
package com.zalrilio.testbank.utils;

import com.zalrilio.testbank.utils.aes.AesException;
import com.zalrilio.testbank.utils.aes.WXBizMsgCrypt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the jobs rest on: input checks, answer letters, the request envelope, formats. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * The key is 32 bytes in Base64. The wrong-key case below builds another 32-byte key that
     * differs from it in one byte.
     */
    private static final String KEY = Base64.getEncoder().encodeToString(new byte[32]);

    @Test
    public void phoneAndLetterRules() {
        assertTrue(StrUtil.isMobileNo("13800138000"));
        // A number starting 12 is refused, and so is one with only 10 digits.
        assertFalse(StrUtil.isMobileNo("12800138000"));
        assertFalse(StrUtil.isMobileNo("1380013800"));
        assertFalse(StrUtil.isNumberLetter("abc_123"));
        assertEquals("A|C", StrUtil.specialToNormal("Ⓐ|Ⓒ"));
        assertEquals("Ⓑ", StrUtil.normalToSpecial("B"));
        // Letters count from Ⓐ as 0, so Ⓒ is 2. Text that is not a circled letter, such as 未作答,
        // gives -1.
        assertEquals(2, StrUtil.getAnswerOptionIndex("Ⓒ"));
        assertEquals(-1, StrUtil.getAnswerOptionIndex("未作答"));
        // The first 3 and last 4 digits are kept, and the 4 between become stars.
        assertEquals("138****8000", StrUtil.replaceStarForPhone("13800138000", 3, 4));
    }

    @Test
    public void envelopeRoundTripAndRefusals() throws Exception {
        WXBizMsgCrypt app = new WXBizMsgCrypt("tok=en", KEY, "device1");
        // encryptMsg returns JSON whose msgSignature, timeStamp, nonce and encrypt fields are
        // passed back to decryptMsg.
        JSONObject body = new JSONObject(app.encryptMsg("{\"mobile\":\"13800138000\"}", "1700000000", "0123456789"));
        // A separate instance with the same token, key and id must decrypt the text, so nothing
        // from the sender object is needed.
        WXBizMsgCrypt peer = new WXBizMsgCrypt("tok=en", KEY, "device1");
        assertEquals("{\"mobile\":\"13800138000\"}", peer.decryptMsg(body.getString("msgSignature"),
                body.getString("timeStamp"), body.getString("nonce"), body.getString("encrypt")));
        try {
            String sig = body.getString("msgSignature");
            // Swapping the first character between '0' and other values always changes the
            // signature, so decryptMsg must throw AesException.
            peer.decryptMsg((sig.charAt(0) == '0' ? "1" : "0") + sig.substring(1), body.getString("timeStamp"),
                    body.getString("nonce"), body.getString("encrypt"));
            fail("a wrong signature was taken");
        } catch (AesException expected) {
        }
        byte[] other = new byte[32];
        other[0] = 1;
        // The signature and ciphertext are left as they were, so the refusal must come from the
        // different key.
        WXBizMsgCrypt wrongKey = new WXBizMsgCrypt("tok=en", Base64.getEncoder().encodeToString(other), "device1");
        try {
            wrongKey.decryptMsg(body.getString("msgSignature"), body.getString("timeStamp"),
                    body.getString("nonce"), body.getString("encrypt"));
            fail("a wrong key was taken");
        } catch (AesException expected) {
        }
    }

    @Test
    public void timeAndSizeFormats() {
        // 75 seconds formats as 01:15, and getSecond turns that back into "75".
        assertEquals("01:15", Utils.getStringTime(75));
        assertEquals("75", Utils.getSecond("01:15"));
        assertEquals("100B", CliearCachUtils.getFormatSize(100));
        // 1536 / 1024 = 1.5, printed with two decimals. 100 stays in bytes.
        assertEquals("1.50KB", CliearCachUtils.getFormatSize(1536));
        // 1310720 / 1048576 = 1.25.
        assertEquals("1.25", Utils.byte2M(1310720));
    }
}
