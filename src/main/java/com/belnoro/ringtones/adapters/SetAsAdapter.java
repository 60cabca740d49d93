/*
 * Shows each entry of a string array of option keys as a row, looking the key up as a string
 * resource for the title and as a drawable for the icon. The keys ringtone, smsnotification, alarm
 * and contact_ringtone replace both with fixed strings and theme-attribute icons. A touch listener
 * tints the row while it is pressed and reports the position to the registered listener on
 * release.
 */
package com.belnoro.ringtones.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;

public class SetAsAdapter extends RecyclerView.Adapter<SetAsAdapter.SetAsViewHolder> {

    private String[] categoriesData;
    private int height;
    private LayoutInflater mInflater;
    private SetAsItemClickListener mClickListener;
    private Context context;

    public SetAsAdapter(Context context, String[] data, int height) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        categoriesData = data;
        this.height = height;
    }

    @NonNull
    @Override
    public SetAsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_set_as, parent, false);
        return new SetAsViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final SetAsViewHolder holder, final int position) {

        // Every key needs a string resource, even the four overridden below. getIdentifier gives 0
        // for a missing name, and getString then throws Resources.NotFoundException.
        String currentCat = context.getResources().getString(context.getResources().getIdentifier(categoriesData[position], "string", context.getPackageName()));


        holder.title.setText(currentCat);
        // The default icon uses the same name. A key with no drawable leaves id 0 unless the
        // switch below sets it.
        int id = context.getResources().getIdentifier(categoriesData[position], "drawable", context.getPackageName());

        String setAsState = categoriesData[position];
        switch (setAsState) {
            case "ringtone":
                id = MainActivity.getAttributeDrawable(context, R.attr.ringtone_icon);
                holder.title.setText(context.getResources().getString(R.string.set_as_ringtone));
                break;
            case "smsnotification":
                id = MainActivity.getAttributeDrawable(context, R.attr.sms_notification);
                holder.title.setText(context.getResources().getString(R.string.notification_m));
                break;
            case "alarm":
                id = MainActivity.getAttributeDrawable(context, R.attr.alarm);
                holder.title.setText(context.getResources().getString(R.string.alarm_m));
                break;
            case "contact_ringtone":
                id = MainActivity.getAttributeDrawable(context, R.attr.userEmptyImage);
                holder.title.setText(context.getResources().getString(R.string.contact_ringtone_m));
                break;
        }

        holder.image.setImageResource(id);
        Log.e("height!!!", "onBindViewHolder: " + height + "  item: " + holder.item.getHeight());
        // Returning true consumes every event, so the view's own click handling, including the
        // holder's OnClickListener, never runs. ACTION_UP here is the only click path, and it uses
        // the position captured at bind time.
        holder.item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.item.setBackgroundColor(MainActivity.getAttributeColor2(context, R.attr.tap_color));
                        break;
                    // mClickListener is called without a null check, so setClickListener must run
                    // before the first tap.
                    case MotionEvent.ACTION_UP:
                        mClickListener.onItemClick(position);
                        // falls through to reset the background
                    case MotionEvent.ACTION_CANCEL:
                        holder.item.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    // A move keeps the tint; only up or cancel clears it.
                    case MotionEvent.ACTION_MOVE:

                        break;
                }

                return true;
            }
        });

    }


    @Override
    public int getItemCount() {
        return categoriesData.length;
    }

    public class SetAsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;
        View item;

        /**
         * The click listener set here is bypassed by the touch listener that onBindViewHolder
         * installs.
         */
        SetAsViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            image = itemView.findViewById(R.id.all_categories_image);

            title = (TextView) itemView.findViewById(R.id.all_categories_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(getAdapterPosition());
            }
        }
    }

    public void setClickListener(SetAsItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public interface SetAsItemClickListener {
        void onItemClick(int position);
    }
}
