/*
 * Checks PagingProvider's paging state and its reply check. A fresh provider starts at page 1 with
 * a limit of 10 and a random id. setPagingParams moves the page on and stops paging once the total
 * is covered, and restorePagingSettings starts over. validateResponse records each reply's code
 * and message.
 */
package com.fensazo.common;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PagingProviderTest {

    @Test
    public void pagesUntilTheTotalIsReachedAndRestartsOnRestore() {
        PagingProvider paging = new PagingProvider(RuntimeEnvironment.getApplication());
        assertTrue(paging.hasNextPage());
        assertEquals(1, paging.getPageNo());
        assertEquals(10, paging.getPageLimit());
        String firstQuery = paging.getRandomId();

        // With a limit of 10 and a total of 25, three pages are needed: only the third call leaves
        // no next page.
        paging.setPagingParams(10, 25);
        assertEquals(2, paging.getPageNo());
        assertTrue(paging.hasNextPage());
        paging.setPagingParams(10, 25);
        assertTrue(paging.hasNextPage());
        paging.setPagingParams(10, 25);
        assertFalse(paging.hasNextPage());
        // The random id stays fixed while one listing is paged through.
        assertEquals(firstQuery, paging.getRandomId());

        // Restoring goes back to page 1 and draws a new random id.
        paging.restorePagingSettings();
        assertTrue(paging.hasNextPage());
        assertEquals(1, paging.getPageNo());
        assertNotEquals(firstQuery, paging.getRandomId());
    }

    @Test
    public void onlyStatus200PassesValidation() throws Exception {
        PagingProvider paging = new PagingProvider(RuntimeEnvironment.getApplication());

        assertTrue(paging.validateResponse(new JSONObject("{\"status\":200,\"message\":\"Success\"}")));
        assertEquals(200, paging.getResponseCode());

        // Any status other than 200 fails, and the server's message is kept for display.
        assertFalse(paging.validateResponse(new JSONObject("{\"status\":403,\"message\":\"No ads found\"}")));
        assertEquals(403, paging.getResponseCode());
        assertEquals("No ads found", paging.getErrorMessage());

        // A missing reply fails with code 504.
        assertFalse(paging.validateResponse(null));
        assertEquals(504, paging.getResponseCode());
    }
}
