/*
 * Drives one suggestion row in a message list, changing its text and selected flag to follow the
 * game's integer status. setGameState must be called before refresh(). refresh acts only when the
 * status changes: it cancels both timers, then schedules a start hint after five seconds, runs a
 * wait check, or clears the hint. The timers run on main-looper handlers and re-read
 * lastGameStatus when they fire. setState redraws through the adapter only when the state actually
 * changes.
 */
package com.zenvitor.android.servers.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.zenvitor.android.adapters.MessageListAdapter;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.GameSystemMessage;
import com.zenvitor.android.messages.PlaceholderMessage;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionController {
    private enum SuggestionState{
        NONE,
        START,
        WAIT_ANSWER,
        PAL_WAIT_ANSWER
    }

    /**
     * Created once and reused. Setting the selected flag is what NONE applies, and every other
     * state clears it.
     */
    private GameSystemMessage suggestion;
    private SuggestionState state = SuggestionState.NONE;
    private MessageListAdapter adapter;
    private GameStateSource gameState;
    /**
     * Starts at 0, so the first refresh with any nonzero status counts as a change, while a first
     * status of 0 does nothing.
     */
    private int lastGameStatus = 0;
    private Handler startHandler = new Handler(Looper.getMainLooper());
    private Handler waitHandler = new Handler(Looper.getMainLooper());
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            startHandler.removeCallbacks(startRunnable);
            onStartTimeout();
        }
    };
    private Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            waitHandler.removeCallbacks(waitRunnable);
            onWaitCheck();
        }
    };

    public void setGameState(GameStateSource gameState){
        this.gameState = gameState;
    }

    private GameSystemMessage getSuggestion(){
        if(suggestion == null){
            // Starts with the selected flag set, which matches the NONE state the controller
            // begins in.
            suggestion = new GameSystemMessage(-30);
            suggestion.setSelectedFlag(true);
        }

        return  suggestion;
    }

    private List<PlaceholderMessage> createSuggestionList(){
        List<PlaceholderMessage> list = new ArrayList<PlaceholderMessage>();
        list.add(getSuggestion());
        return list;
    }

    public void setAdapter(MessageListAdapter adapter){
        this.adapter = adapter;
        // The adapter's items are replaced by the single suggestion row, so later state changes
        // only need adapter.refresh.
        adapter.setItems(createSuggestionList());
    }

    // Game status is a bit set; only changes of it restart the timers
    public void refresh(){
        int currentStatus = gameState.getStatus();
        if(lastGameStatus != currentStatus){
            startHandler.removeCallbacks(startRunnable);
            waitHandler.removeCallbacks(waitRunnable);
            lastGameStatus = currentStatus;
            // Only a status of exactly 1 schedules the start hint, and only while the game is
            // active. A status of 3 has bit 2 set and goes to the wait check instead.
            if(lastGameStatus == 1){
                if(gameState.isActive())
                    startHandler.postDelayed(startRunnable, 5000);
                else
                    setState(SuggestionState.NONE);
            }else if((lastGameStatus & 2) == 2){
                    // Bit 2 runs the wait check at once. Any other status, such as 4 on its own,
                    // clears the hint.
                    onWaitCheck();
            }else
                setState(SuggestionState.NONE);
        }
    }

    private void onStartTimeout(){
        // Status and activity are checked again when the timer fires, so a game that stopped being
        // active during the five seconds shows no start hint.
        if(lastGameStatus == 1){
            if(gameState.isActive())
                setState(SuggestionState.START);
        }
    }

    private void onWaitCheck(){
        waitHandler.removeCallbacks(waitRunnable);
        if((lastGameStatus & 2) == 2){
            if((lastGameStatus & 4) == 4){
                if((lastGameStatus & 8) != 8){
                    MessageItem chatItem3 = gameState.getCurrentStep();
                    if(chatItem3 != null && chatItem3.getState() == EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue()){
                        // The delay comes from ChatTime.millisUntilOffset with a five-minute
                        // offset and is capped at five minutes, so a returned 420000 ms becomes
                        // 300000. A positive delay shows WAIT_ANSWER and checks again when it
                        // elapses; zero or less shows PAL_WAIT_ANSWER.
                        long time = ChatTime.millisUntilOffset(chatItem3.getDate(), 5 * 60 * 1000);
                        if(time > 5 * 60 * 1000)
                            time = 5 * 60 * 1000;
                        if(time > 0){
                            setState(SuggestionState.WAIT_ANSWER);
                            waitHandler.postDelayed(waitRunnable, time);
                        }else
                            setState(SuggestionState.PAL_WAIT_ANSWER);
                    }else
                        scheduleWaitTimeout();
                }else
                    scheduleWaitTimeout();
            }else
                setState(SuggestionState.NONE);

            // If neither waiting state is set after the branches, the hint is reset to NONE. A
            // waiting state set earlier survives the paths that only post a timer.
            if(state != SuggestionState.PAL_WAIT_ANSWER && state != SuggestionState.WAIT_ANSWER)
                setState(SuggestionState.NONE);
        }
    }

    private void scheduleWaitTimeout(){
        MessageItem chatItem3 = gameState.getCurrentItem();
        if(chatItem3 != null){
            // Uses a five-second offset from the current item's date, capped at 5000 ms. A
            // positive delay checks again later, otherwise WAIT_ANSWER is shown at once. A null
            // current item schedules nothing.
            long time = ChatTime.millisUntilOffset(chatItem3.getDate(), 5000);
            time = time > 5000 ? 5000 : time;
            if(time > 0){
                waitHandler.postDelayed(waitRunnable, time);
            }else{
                setState(SuggestionState.WAIT_ANSWER);
            }
        }
    }

    private void setState(SuggestionState state){
        // Repeated states are ignored, so applyState and the adapter refresh run only on
        // transitions.
        if(this.state != state){
            this.state = state;
            applyState();
        }

    }

    private void applyState(){
        switch(this.state){
            case START:
                getSuggestion().setText(ProgramHelper.getString(R.string.game_suggestion_start));
                getSuggestion().setSelectedFlag(false);
                break;
            case PAL_WAIT_ANSWER:
                getSuggestion().setText(ProgramHelper.getString(R.string.game_suggestion_pal_wait_answer));
                getSuggestion().setSelectedFlag(false);
                break;
            case WAIT_ANSWER:
                getSuggestion().setText(ProgramHelper.getString(R.string.game_suggestion_wait_answer));
                getSuggestion().setSelectedFlag(false);
                break;
            case NONE:
                // NONE leaves the previous text in place and only sets the selected flag.
                getSuggestion().setSelectedFlag(true);
                break;
        }

        // Without an adapter the state still changes, but nothing is redrawn.
        if(adapter != null)
            adapter.refresh(true);

    }
}
