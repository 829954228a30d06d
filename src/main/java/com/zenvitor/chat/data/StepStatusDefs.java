/*
 * Defines step statuses as bit-flag values, each a distinct power of two except NONE, which is
 * zero, and INFO_STATUS, which combines two flags.
 */
package com.zenvitor.chat.data;

import com.zenvitor.android.common.help_classes.EnumInfo;
import com.zenvitor.android.common.rest.IRequestParameter;

public class StepStatusDefs {

    @EnumInfo(isVisible=true, isDefault=true)
    public enum StepStatus implements IRequestParameter {
        NONE(0),
        START_STATUS(1),
        QUESTION_STEP_STATUS(2),
        FINISH_STEP_STATUS(4),
        ANSWER_STEP_STATUS(8),
        START_MESSAGE(16),
        SCORE_STATUS(32),
        /**
         * START_STATUS and SCORE_STATUS together: 1 | 32 gives 33.
         */
        INFO_STATUS(START_STATUS.getValue() | SCORE_STATUS.getValue());

        private final int value;

        @Override
        public int getValue() {
            return value;
        }

        StepStatus(int value) {
            this.value = value;
        }
    }
}
