/*
 * Lists the products of one conversion in a RecyclerView, with one extra trailing entry that shows
 * the conversion's details instead of a product. setInformation wraps a ConversionDetails in a
 * Product and appends it. onBindViewHolder treats the last position as that details entry. So the
 * details must be appended once, after every product is in the list, or a real product is rendered
 * as details. Every row uses the same layout and toggles between its product card and its details
 * section.
 */
package com.alvemex.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvemex.Helpers.Date;
import com.alvemex.Models.ConversionDetails;
import com.alvemex.Models.Product;
import com.alvemex.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductViewHolder> {

    private List<Product> productList;

    private Context mCtx;

    public ProductsAdapter(Context mCtx, List<Product> productList) {
        this.mCtx = mCtx;
        this.productList = productList;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.conversion_product_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {

        // The last entry carries the conversion details instead of a product
        if (position == productList.size() - 1) {
            holder.conversionDetails.setVisibility(View.VISIBLE);
            holder.productDetails.setVisibility(View.GONE);
            holder.recurringTime.setText(Date.convertSecondsToString(productList.get(position).getDetails().getRecurringTime(), mCtx));
            holder.psLink.setText(productList.get(position).getDetails().getPsLink());
            holder.referrerUrl.setText(productList.get(position).getDetails().getReferrerUrl());
        } else {
            holder.conversionDetails.setVisibility(View.GONE);
            holder.productDetails.setVisibility(View.VISIBLE);

            Product c = productList.get(position);
            String name = c.getName();

            // A product without a name leaves the row as it is, without binding text, status or
            // image.
            if(name == null) return;

            // Names longer than 40 characters keep their first 39 and gain "...". A 45-character
            // name is shown as 42 characters.
            if (name.length() > 40) name = name.substring(0, 39) + "...";
            holder.productName.setText(name);

            // Shows the value and the percentage together, for example "12.50 (5%)" when the
            // getters return those strings.
            holder.productCommission.setText(c.getCommissionValue() + " (" + c.getCommissionPercentage() + ")");
            holder.quantity.setText(holder.itemView.getResources().getString(R.string.conversion_product_quantity) + ": " + c.getQuantity());

            // Only the exact strings approved, pending and canceled change the dot's colour; any
            // other status leaves it unchanged.
            switch (c.getStatus()) {
                case "approved":
                    holder.productStatus.setColor(holder.itemView.getResources().getColor(R.color.approvedColor));
                    break;
                case "pending":
                    holder.productStatus.setColor(holder.itemView.getResources().getColor(R.color.pendingColor));
                    break;
                case "canceled":
                    holder.productStatus.setColor(holder.itemView.getResources().getColor(R.color.canceledColor));
                    break;
            }

            // fit() scales the image to the ImageView's measured size. NO_STORE keeps the decoded
            // bitmap out of Picasso's memory cache. On failure, the fallback drawable is set as
            // the background.
            Picasso.get()
                    .load(c.getImageUrl())
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .into(holder.productImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.productImage.setBackgroundResource(R.drawable.product_not_avalable);
                        }
                    });
        }
    }


    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Appends the details entry to the same list the adapter displays. This does not notify the
     * RecyclerView, so the caller has to.
     */
    public void setInformation(ConversionDetails details) {
        Product p = new Product(details);
        productList.add(p);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView productName;
        TextView productCommission;
        TextView quantity;
        ImageView productImage;
        CardView productDetails;
        LinearLayout conversionDetails;
        GradientDrawable productStatus;
        TextView recurringTime;
        TextView psLink;
        TextView referrerUrl;

        public ProductViewHolder(View v) {
            super(v);

            recurringTime = (TextView) v.findViewById(R.id.recurringTimeValue);
            referrerUrl = (TextView) v.findViewById(R.id.referrerValue);
            psLink = (TextView) v.findViewById(R.id.linkValue);
            referrerUrl.setOnClickListener(this);

            productName = (TextView) v.findViewById(R.id.name);
            productCommission = (TextView) v.findViewById(R.id.commission);
            productImage = (ImageView) v.findViewById(R.id.image);
            quantity = (TextView) v.findViewById(R.id.quantity);
            conversionDetails = (LinearLayout) v.findViewById(R.id.conversionDetails);
            productDetails = (CardView) v.findViewById(R.id.productDetails);
            // The status icon's background must be a GradientDrawable, or this cast throws.
            // mutate() gives each row its own copy, so setting one row's colour leaves the others
            // unchanged.
            productStatus = (GradientDrawable) ((ImageView) v.findViewById(R.id.pdStatus)).getBackground().mutate();
        }

        @Override
        public void onClick(View v) {
            // Only referrerUrl is wired to this listener. An empty or missing URL does nothing;
            // otherwise the text is opened with ACTION_VIEW from the adapter's context.
            if (referrerUrl.getText() == null || referrerUrl.getText().length() == 0)
                return ;

            Intent intent= new Intent(Intent.ACTION_VIEW,
                    Uri.parse(referrerUrl.getText().toString()));
            mCtx.startActivity(intent);
        }
    }
}
