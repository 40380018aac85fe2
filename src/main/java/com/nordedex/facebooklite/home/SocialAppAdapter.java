/*
 * RecyclerView adapter that shows each SocialApp as a square cell with its title and an icon
 * decoded from the app's assets, and passes taps to the abstract OnItemClick, which the creator
 * implements. It keeps the list object it was given, so the item count and click lookups follow
 * that list.
 */
package com.nordedex.facebooklite.home;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.facebooklite.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class SocialAppAdapter extends RecyclerView.Adapter<SocialAppAdapter.ViewHolder> {

    private ArrayList<SocialApp> socialApps;
    private Activity activity;

    public SocialAppAdapter(ArrayList<SocialApp> socialApps, Activity activity) {
        this.socialApps = socialApps;
        this.activity = activity;
    }

    @NonNull
    @Override
    public SocialAppAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_app_social, parent, false);
        return new SocialAppAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SocialAppAdapter.ViewHolder holder, int position) {
        holder.tvName.setText(socialApps.get(position).getTitle());
        holder.imgIcon.setImageBitmap(getBitmapAsset(socialApps.get(position).getIcon()));

    }

    @Override
    public int getItemCount() {
        return socialApps.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgIcon;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so a recycled holder resolves to the row
                    // it currently shows.
                    OnItemClick(socialApps.get(getAdapterPosition()));
                }
            });
            // Cells are sized from the screen width, not from the grid: width / 4.7, so a 1080 px
            // screen gives 229 px square cells with a title just as wide.
            itemView.getLayoutParams().height = (int) (activity.getResources().getDisplayMetrics().widthPixels / 4.7);
            itemView.getLayoutParams().width = (int) (activity.getResources().getDisplayMetrics().widthPixels / 4.7);
            tvName.getLayoutParams().width = (int) (activity.getResources().getDisplayMetrics().widthPixels / 4.7);
        }
    }

    /**
     * Reads assets/icon/<icon>.png on every bind with no cache. On an IOException the trace is
     * printed and null is returned, which leaves the ImageView empty.
     */
    private Bitmap getBitmapAsset(String icon) {

        Bitmap bitmap = null;

        AssetManager assetManager = activity.getAssets();

        InputStream inputStreamIcon = null;

        try {
            inputStreamIcon = assetManager.open("icon/" + icon + ".png");
            bitmap = BitmapFactory.decodeStream(inputStreamIcon);
            inputStreamIcon.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public abstract void OnItemClick(SocialApp sa);
}
