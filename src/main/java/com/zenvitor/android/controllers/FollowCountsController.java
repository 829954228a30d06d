/*
 * Shows three tappable counters (followers, moments, following) in one row and routes taps on them
 * to a single CountListener. Each counter panel is wrapped in a CounterView that starts with an
 * empty number and a visible progress view. setCounts fills all three numbers and swaps each
 * progress view for its number at once. The controller registers itself as the click listener of
 * each panel and picks the callback by comparing the clicked view's id with each panel's id.
 */
package com.zenvitor.android.controllers;

import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class FollowCountsController extends SettingsItemHolder implements View.OnClickListener {
    public interface CountListener {
        void onFansClick();

        void onFollowsClick();

        void onMomentsClick();
    }

    /**
     * Wraps one counter panel, which is expected to contain views with the ids txtNumber, txtName
     * and progress.
     */
    private class CounterView {
        private final View view;
        private TextView numberView;
        private TextView nameView;
        private View progress;

        private CounterView(View view) {
            this.view = view;
            numberView = (TextView) view.findViewById(R.id.txtNumber);
            nameView = (TextView) view.findViewById(R.id.txtName);
            progress = view.findViewById(R.id.progress);

            setNumber("");
            setLoading(true);
        }

        /**
         * The number and the progress view are never shown together, and GONE is used so the
         * hidden one takes no space.
         */
        private void setLoading(boolean value) {
            if (value) {
                progress.setVisibility(View.VISIBLE);
                numberView.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
            }
        }

        private void setNumber(String value) {
            numberView.setText(value);
        }

        private void setName(String value) {
            nameView.setText(value);
        }

        public void setClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }

        public int getId() {
            return view.getId();
        }
    }

    private CounterView fansCounter;
    private CounterView momentsCounter;
    private CounterView followsCounter;
    private CountListener listener;

    public FollowCountsController(View root) {
        super(root);
        initCounters();
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    private void initCounters() {
        fansCounter = new CounterView(itemView.findViewById(R.id.pnlFans));
        momentsCounter = new CounterView(itemView.findViewById(R.id.pnlMoments));
        followsCounter = new CounterView(itemView.findViewById(R.id.pnlFollows));

        fansCounter.setName(ProgramHelper.getString(R.string.followers));
        momentsCounter.setName(ProgramHelper.getString(R.string.moments));
        followsCounter.setName(ProgramHelper.getString(R.string.following));

        fansCounter.setClickListener(this);
        momentsCounter.setClickListener(this);
        followsCounter.setClickListener(this);
    }

    /**
     * Counts are shown as plain decimal strings, so 1200 fans appears as "1200". Passing numbers
     * here is the only way the loading state ends.
     */
    public void setCounts(int fans, int moments, int follows) {
        fansCounter.setNumber(String.valueOf(fans));
        momentsCounter.setNumber(String.valueOf(moments));
        followsCounter.setNumber(String.valueOf(follows));

        fansCounter.setLoading(false);
        momentsCounter.setLoading(false);
        followsCounter.setLoading(false);
    }

    @Override
    public void onClick(View view) {
        // Ids are compared in the order fans, follows, moments, so if two panels shared an id only
        // the first matching callback would run. A click with no listener set is ignored.
        if (view.getId() == fansCounter.getId()) {
            if (listener != null)
                listener.onFansClick();
        } else if (view.getId() == followsCounter.getId()) {
            if (listener != null)
                listener.onFollowsClick();
        } else if (view.getId() == momentsCounter.getId()) {
            if (listener != null)
                listener.onMomentsClick();
        }
    }

}
