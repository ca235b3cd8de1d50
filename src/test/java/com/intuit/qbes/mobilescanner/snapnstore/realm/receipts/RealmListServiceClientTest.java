package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.intuit.qbes.mobilescanner.snapnstore.realm.CompanyList;
import com.intuit.qbes.mobilescanner.snapnstore.realm.SignedInUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.AccountsServer;

@RunWith(RobolectricTestRunner.class)
public class RealmListServiceClientTest {

    @After
    public void tearDown() throws Exception {
        SignedInUser.forget();
    }

    private static List<CompanyList> page(int callSeqNumber, List<Throwable> errors) throws Exception {
        List<CompanyList> companies = new ArrayList<>();
        boolean[] done = new boolean[1];
        RealmListServiceClient.Companion.getAllRealms(callSeqNumber).subscribe(
                realmList -> companies.addAll(realmList.getRealm()),
                error -> {
                    errors.add(error);
                    done[0] = true;
                },
                () -> done[0] = true);
        SignedInUser.await(() -> done[0]);
        return companies;
    }

    /** The signed-in user's companies come page by page, 50 a page, in order, with their grants. */
    @Test
    public void companiesComePageByPageInOrder() throws Exception {
        AccountsServer accounts = SignedInUser.accounts();
        for (int i = 1; i <= 60; i++) {
            accounts.company("pages@example.com", "realm-" + i, "Company " + i, "Intuit.sbg.quickbooks-win-us");
        }
        accounts.company("pages@example.com", "realm-61", "Other offering", "Intuit.other");
        accounts.company("someone@example.com", "realm-x", "Not theirs", "Intuit.sbg.quickbooks-win-us");
        SignedInUser.signIn("pages@example.com");
        List<Throwable> errors = new ArrayList<>();

        List<CompanyList> first = page(1, errors);
        List<CompanyList> second = page(2, errors);

        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(50, first.size());
        assertEquals("realm-1", first.get(0).getRealmId());
        assertEquals("Company 50", first.get(49).getCompanyName().get(0));
        assertEquals(11, second.size());
        assertEquals("realm-51", second.get(0).getRealmId());
        assertNotNull(second.get(9).getGrant());
        // A company where the user holds no grant on the app's offering comes without one.
        assertNull(second.get(10).getGrant());
    }
}
