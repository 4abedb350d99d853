/*
 * Shows a list of AppInfo entries as cards in a RecyclerView, each with its name and an icon that
 * Glide fetches from the item's icon URL. onCreateViewHolder and onBindViewHolder hand off to
 * createHolder and bindHolder, which inflate the item layout and fill it by position. Tapping a
 * card opens the item's link through an ACTION_VIEW intent, or shows a toast if no activity can
 * handle it. setItems replaces the contents of the held list in place and redraws every row.
 */
package tools.soft.safegallerylock.splash.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.splash.model.AppInfo;

public class SplashAdapter extends RecyclerView.Adapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The constructor replaces this initial list with the caller's own list, so later setItems
     * calls clear and refill that same caller-owned object.
     */
    ArrayList<AppInfo> items = new ArrayList<>();
    /**
     * Holds only the most recently inflated row view; each createHolder call overwrites it.
     */
    View currentView;

    public SplashAdapter(Context context, ArrayList<AppInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        currentView = inflater.inflate(R.layout.splash_list_item, parent, false);
        AppViewHolder holder = new AppViewHolder(currentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppViewHolder) holder,position);
    }



    /**
     * Clears before copying, so the argument must be a different list from the one held: passing
     * the held list itself would leave it empty.
     */
    public void setItems(ArrayList<AppInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void bindHolder(final AppViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).getName());
        // The launcher icon shows while the image loads, and centerCrop fills the ImageView and
        // trims any overflow.
        Glide.with(context).load(items.get(position).getIconLink()).centerCrop().placeholder(R.mipmap.ic_launcher)
                .into(holder.iconView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        CardView cardView;

        public AppViewHolder(final View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            // A TextView must be selected for marquee scrolling to run when its layout enables it.
            nameView.setSelected(true);
            iconView = (ImageView) itemView.findViewById(R.id.ivApp);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is read at click time, so the link matches the row's
                        // current position even after the list has changed.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context,"You don't have Google Play installed",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

}
