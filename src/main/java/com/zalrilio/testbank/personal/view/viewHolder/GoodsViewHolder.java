/*
 * Binds a GoodsEntity into a selectable price tile. It copies the goods id and discount price into
 * the inherited signId and price fields, fills the two price texts, and switches background, text
 * colour and corner image by the entity's selected flag.
 */
package com.zalrilio.testbank.personal.view.viewHolder;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.GoodsEntity;

public class GoodsViewHolder extends BaseViewHolder {

    private ImageView iconImage;
    private TextView discountPriceTv,priceTv;

    private final RelativeLayout mLayout;

    private final ImageView jiaobiaoImage;

    public GoodsViewHolder(View itemView) {
        super(itemView);
        iconImage = itemView.findViewById(R.id.icon_img);
        discountPriceTv = itemView.findViewById(R.id.discount_price_tv);
        priceTv = itemView.findViewById(R.id.price_tv);
        mLayout = itemView.findViewById(R.id.rl);
        jiaobiaoImage = itemView.findViewById(R.id.goods_jiaobiao_img);
    }

    @Override
    public void bindViewData(final Object data) {
        GoodsEntity goodsEntity = (GoodsEntity)data;
        // Kept on the holder so that, after binding, the goods id and discount price of this row
        // can be read from it directly.
        signId = goodsEntity.getGoodsId();
        price = goodsEntity.getDiscountPrice();

        discountPriceTv.setText(goodsEntity.getContent());
        priceTv.setText(goodsEntity.getPrice());
        // setFlags replaces all paint flags at once, so strike-through and anti-aliasing are set
        // together; the price text is drawn crossed out.
        priceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        if (goodsEntity.isTypeHide()){
            iconImage.setVisibility(View.GONE);
        }

        if (goodsEntity.isPriceHide()){
            priceTv.setVisibility(View.GONE);
        }

        // Both branches set background, both text colours and the corner image, so a recycled
        // holder switches fully between the pressed and the plain look. INVISIBLE keeps the corner
        // image's layout space when it is not selected.
        if (goodsEntity.isSelect()){
            mLayout.setBackgroundResource(R.drawable.vip_btn_press);
            discountPriceTv.setTextColor(Color.WHITE);
            priceTv.setTextColor(Color.WHITE);
            jiaobiaoImage.setVisibility(View.VISIBLE);
        }else {
            mLayout.setBackgroundResource(R.drawable.vip_btn);
            discountPriceTv.setTextColor(Color.parseColor("#4A4A4A"));
            priceTv.setTextColor(Color.parseColor("#4A4A4A"));

            jiaobiaoImage.setVisibility(View.INVISIBLE);
        }
    }
}
