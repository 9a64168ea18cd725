/*
 * Operation rule sets: attachment type register and unregister, subscription template delete.
 */
package kd.tmc.fbd.business.oppservice;

import static example.RunSupport.ruleSet;
import static example.RunSupport.runFile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.tmc.fbd.business.oppservice.attachment.AttachmentTypeRegistService;
import kd.tmc.fbd.business.oppservice.attachment.AttachmentTypeUnRegistService;
import kd.tmc.fbd.business.oppservice.subscribe.SubscribeTemplateDeleteService;

/**
 * Runs the attachment type register and unregister services and the subscription template delete
 * service on records from the data files, then reads back the operation rule set built for each
 * business entity. ruleSet returns the operation names as one comma-joined string, in alphabetical
 * order in every expectation here, or null when the entity has no such rule.
 */
class RuleSetServicesTest {

    @Test
    void registerAddsMandatoryOperationsOfEnabledRecords() throws Exception {
        // Register gathers the mandatory operations of the enabled attachment records for each
        // entity. The surety release bill ends up with no rule.
        runFile("attachment.json", "fbd_attachmenttype", AttachmentTypeRegistService.class);
        assertEquals("audit,close,pay,save,submit", ruleSet("fbd_suretybill", "BusinessAttachCtrl"));
        assertNull(ruleSet("fbd_suretyreleasebill", "BusinessAttachCtrl"));
    }

    @Test
    void unregisterRebuildsFromTheOtherEnabledRecords() throws Exception {
        // Unregister rebuilds each entity's set from the enabled records left over, so the surety
        // append entity is left with no rule at all.
        runFile("attachment.json", "fbd_attachmenttype", AttachmentTypeUnRegistService.class);
        assertEquals("release,save,submit", ruleSet("fbd_suretybill", "BusinessAttachCtrl"));
        assertNull(ruleSet("fbd_surety_append", "BusinessAttachCtrl"));
    }

    @Test
    void templateDeleteKeepsWhatOtherTemplatesSubscribe() throws Exception {
        // Deleting under fbd_subscribetpl keeps only the operations that other templates still
        // subscribe, so lc_arrival loses its rule entirely.
        runFile("subscribe.json", "fbd_subscribetpl", SubscribeTemplateDeleteService.class);
        assertEquals("pay,submit", ruleSet("lc_lettercredit", "tmcSubsribe"));
        assertNull(ruleSet("lc_arrival", "tmcSubsribe"));
        // The same file run under the fbd_subscribe entity key gives a different set for
        // lc_lettercredit.
        runFile("subscribe.json", "fbd_subscribe", SubscribeTemplateDeleteService.class);
        assertEquals("audit,pay,submit", ruleSet("lc_lettercredit", "tmcSubsribe"));
    }
}
