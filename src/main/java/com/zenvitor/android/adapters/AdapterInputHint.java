/*
 * Lists StringFilter hints as button-style rows whose label is each filter applied to hintText.
 * Rows are recycled: the touch listener, background, text color and speaker icon are set only when
 * a row is first inflated, while the label and tag are refreshed on every call.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.StringFilter;
import com.zenvitor.travel.android.R;

import java.util.List;

public class AdapterInputHint extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<StringFilter> hints;
    private View.OnTouchListener touchListener;
    private String hintText;

    @Override
    public Object getItem(int position) {
        return getHintAt(position);
    }

    @Override
    public int getCount() {
        return hints.size();
    }

    public StringFilter getHintAt(int position) {
        return hints.size() > position ? hints.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private LayoutInflater getInflater() {
        if (inflater == null)
            inflater = LayoutInflater.from(context);
        return inflater;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type tells the list that any recycled row fits any position.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.control_btn_icon_left, null);
            convertView.setOnTouchListener(touchListener);
            convertView.setBackgroundResource(R.drawable.skin_input_btn_normal);
            ((TextView) convertView.findViewById(R.id.txt)).setTextColor(ProgramHelper.getColorCompat(R.color.lrp_black1));
            ImageLoaderHelper.displayResource(R.drawable.ic_speaker_gray,
                    (ImageView) convertView.findViewById(R.id.img));
        }

        StringFilter item = getHintAt(position);
        TextView text = (TextView) convertView.findViewById(R.id.txt);
        text.setText(item.apply(hintText));
        // The tag carries the current StringFilter, so code holding the row view can tell which
        // hint it shows.
        convertView.setTag(item);
        return convertView;
    }

}
