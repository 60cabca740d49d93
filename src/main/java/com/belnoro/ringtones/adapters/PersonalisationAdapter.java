/*
 * Serves the grid's cells from a list of PersonalizationModel, reusing convertView when one is
 * given. The selection is a set of positions that update changes. Every change redraws the whole
 * grid, so getView can set each check mark from that set.
 */
package com.belnoro.ringtones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnoro.ringtones.R;
import com.belnoro.ringtones.network.PersonalizationModel;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The topic grid of the personalisation screen: each cell shows the topic's image (the one the
 * first screen prefetches), its name, and a check mark while the topic is selected.
 */
public class PersonalisationAdapter extends BaseAdapter {

    private List<PersonalizationModel> topics;
    private LayoutInflater mInflater;
    /**
     * Holds positions, not topics, so a selection follows the cell index rather than the topic.
     */
    private Set<Integer> selected = new HashSet<>();

    public PersonalisationAdapter(Context context, List<PersonalizationModel> topics) {
        this.mInflater = LayoutInflater.from(context);
        this.topics = topics;
    }

    public void updateGategories(List<PersonalizationModel> newTopics) {
        topics = newTopics;
        notifyDataSetChanged();
    }

    /**
     * Adding a position that is already present, or removing one that is absent, leaves the set
     * unchanged, but the grid still redraws.
     */
    public void update(int position, boolean isSelected) {
        if (isSelected) {
            selected.add(position);
        } else {
            selected.remove(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still shows its previous topic, so every field below is set again on
        // each call.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_personalisation, parent, false);
        ImageView image = view.findViewById(R.id.personalisation_category_image);
        TextView title = view.findViewById(R.id.personalisation_category_title);
        ImageView check = view.findViewById(R.id.personalisation_category_check_image);

        PersonalizationModel topic = topics.get(position);
        title.setText(topic.getPersonalizacija());
        Picasso.get().load("https://media.app-maker.example/sets/app/person/" + topic.getPersslika()).into(image);
        // Set in both directions, so a recycled cell that showed a check mark loses it when its
        // new position is not selected.
        check.setVisibility(selected.contains(position) ? View.VISIBLE : View.GONE);
        return view;
    }
}
