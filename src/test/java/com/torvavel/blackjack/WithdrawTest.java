/*
 * Walks the three withdrawal forms opened from the profile, each reached by continue on the form
 * before. One test fills each form one field at a time, checking the error continue raises at each
 * empty field, then reads back what the server stored and which calls went over HTTPS. The other
 * stores personal and proof entries first and checks that the forms show them locked.
 */
package com.torvavel.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class WithdrawTest extends Hosted {
    PlayerDetailsActivity profile;

    @Before
    public void setUp() {
        Host.signIn("ann@mail.example", "Ann").findViewById(R.id.prof_pic).performClick();
        profile = Host.next();
    }

    static EditText field(Activity form, int id) {
        return (EditText) form.findViewById(id);
    }

    /** Fills the fields in turn, checking that continue stops at each empty one with an error. */
    static <T extends Activity> T fill(Activity form, int[] ids, String[] errors) {
        for (int i = 0; i < ids.length; i++) {
            // Each pass clicks continue with field i still empty, so errors[i] must be that
            // field's message and ids must follow the order the form checks them in.
            form.findViewById(R.id.cont).performClick();
            assertEquals(errors[i], field(form, ids[i]).getError().toString());
            // Field i gets "value i", so the last field of a five-field form holds "value 4".
            field(form, ids[i]).setText("value " + i);
        }
        // With every field filled, continue must open the next screen, which is returned for the
        // next form.
        form.findViewById(R.id.cont).performClick();
        return Host.next();
    }

    static String stored(String kind) {
        // Asks the server directly for the entry stored under G1001 for that form kind.
        return Host.server.answer(kind + ".php", Collections.singletonMap("gameid", "G1001"));
    }

    @Test
    public void theThreeFormsAreFilledInTurnAndEachIsStored() {
        profile.findViewById(R.id.withdraw).performClick();
        Activity proof = fill(Host.next(), new int[]{R.id.email, R.id.mobile, R.id.gender, R.id.address, R.id.dob},
                new String[]{"Email", "Mobile", "Gender", "Address", "Date of Birth"});
        Activity bank = fill(proof, new int[]{R.id.prooftype, R.id.proofnumber}, new String[]{"ID Proof Type", "ID Proof Number"});
        Activity done = fill(bank, new int[]{R.id.accholder, R.id.accountno, R.id.ifsccode, R.id.bankname, R.id.bankbranch},
                new String[]{"Account Holder Name", "Account Number", "Account IFSC Code", "Bank Name", "Bank Branch"});
        assertTrue(done instanceof PlayerDetailsActivity);
        assertTrue(stored("personal").contains("\"dob\":\"value 4\""));
        assertTrue(stored("proof").contains("\"proofnumber\":\"value 1\""));
        assertTrue(stored("withdraw").contains("\"bankbranch\":\"value 4\""));
        // The load and insert calls of all three forms must all have gone over HTTPS.
        assertTrue(Host.server.secureCalls.containsAll(Arrays.asList("personal.php", "insertpersonal.php",
                "proof.php", "insertproof.php", "withdraw.php", "insertwithdraw.php")));
    }

    @Test
    public void formsOpenedAgainShowWhatWasStoredLocked() {
        // The same map feeds both insert calls, so each form gets every field it needs from it.
        Map<String, String> form = new HashMap<>();
        form.put("gameid", "G1001");
        for (String f : new String[]{"email", "mobile", "gender", "address", "dob", "balance", "prooftype", "proofnumber"}) {
            form.put(f, f + " stored");
        }
        Host.server.answer("insertpersonal.php", form);
        Host.server.answer("insertproof.php", form);
        profile.findViewById(R.id.withdraw).performClick();
        Activity personal = Host.next();
        // The stored entry loads after the screen opens, so wait for the last field before
        // checking that the fields are locked.
        assertTrue(Host.idleUntil(() -> field(personal, R.id.dob).getText().toString().equals("dob stored")));
        assertFalse(field(personal, R.id.email).isEnabled());
        personal.findViewById(R.id.cont).performClick();
        Activity proof = Host.next();
        assertTrue(Host.idleUntil(() -> field(proof, R.id.proofnumber).getText().toString().equals("proofnumber stored")));
        assertFalse(field(proof, R.id.prooftype).isEnabled());
    }
}
