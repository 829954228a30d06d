/*
 * Drives MaintenanceContext with rules parsed from JSON, then checks which state it lands in and
 * whether its current rule lets the app work. There are three cases. Plain maintenance (code 0) is
 * lifted by the same code marked inactive. Recovery (code 1) outlasts an unrelated inactive rule
 * and is lifted by MaintenanceRule.NONE. A maintenance whose end time has passed does not block.
 */
package com.zenvitor.android.authorize.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.help_classes.config.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The maintenance state machine as the checker drives it: which rules keep the app from working,
 * and which rules lift them.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceStateTest {

    /**
     * Wraps the JSON text in the org.json object that MaintenanceRule reads its fields from;
     * malformed text throws here.
     */
    private static MaintenanceRule rule(String json) throws Exception {
        return new MaintenanceRule(new JSONObject(json));
    }

    @Test
    public void plainMaintenanceBlocksUntilTheServerMarksItInactive() throws Exception {
        MaintenanceContext context = new MaintenanceContext();
        context.update(MaintenanceRule.NONE);
        assertTrue(context.getState() instanceof NormalState);
        assertTrue(context.getState().getRule().isOk());

        // An active code 0 rule blocks. Its shown rule is neither ok nor ignored, and it keeps the
        // code it came with.
        context.update(rule("{\"code\":0,\"active\":true,\"title\":\"Down\"}"));
        MaintenanceRule shown = context.getState().getRule();
        assertFalse(shown.isOk());
        assertFalse(shown.isIgnored());
        assertEquals(0, shown.getCode());

        // The same code marked inactive clears the block, and the rule is flagged as ignored.
        context.update(rule("{\"code\":0,\"active\":false}"));
        assertTrue(context.getState().getRule().isOk());
        assertTrue(context.getState().getRule().isIgnored());
    }

    @Test
    public void recoveryIsLiftedByTheAllClearAndForgetsTheSavedRule() throws Exception {
        AppConfig.instance.setInstallationProtocol(4);
        MaintenanceContext context = new MaintenanceContext();
        context.update(rule("{\"code\":1,\"active\":true}"));
        assertTrue(context.getState() instanceof RecoveryState);
        // A second active code 1 rule, this time with a message, keeps blocking. Its text is
        // stored in AppConfig's maintenance string.
        context.update(rule("{\"code\":1,\"active\":true,\"message\":\"Update\"}"));
        assertFalse(context.getState().getRule().isOk());
        assertTrue(AppConfig.instance.getMaintenance().contains("Update"));

        // Another rule that is neither started nor finished keeps recovery.
        context.update(rule("{\"code\":2,\"active\":false}"));
        assertTrue(context.getState() instanceof RecoveryState);

        // MaintenanceRule.NONE is the all-clear: it returns the context to NormalState and empties
        // the stored maintenance string.
        context.update(MaintenanceRule.NONE);
        assertTrue(context.getState() instanceof NormalState);
        assertTrue(context.getState().getRule().isOk());
        assertEquals("", AppConfig.instance.getMaintenance());
    }

    @Test
    public void maintenanceThatHasEndedNoLongerBlocks() throws Exception {
        MaintenanceContext context = new MaintenanceContext();
        // This rule is active, but its end lies 60000 ms (one minute) before now, so it counts as
        // ok.
        context.update(rule("{\"code\":0,\"active\":true,\"end\":" + (System.currentTimeMillis() - 60000) + "}"));
        assertTrue(context.getState().getRule().isOk());
    }
}
