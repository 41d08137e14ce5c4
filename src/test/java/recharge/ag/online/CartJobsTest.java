package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import recharge.ag.online.Activity.Retailer.cart;
import recharge.ag.online.Activity.common.Dashboard;

/** Issue 5: the retailer's product cart from the home tile. */
public class CartJobsTest extends AppTest {

    @Test
    public void cartListsTheProductsAndEachDeleteRemovesItsRow() throws Exception {
        // The tables are changed only while holding the server's lock, as every other use of them
        // here does.
        synchronized (server) {
            // Three more products, so that deleting from the top rebinds the rows below in reused views.
            for (String id : new String[] {"4", "5", "6"}) {
                // Each new row is a fresh copy of product 1's row, parsed from its text, so
                // changing it leaves product 1 as it was.
                server.table("cart").put(new JSONObject(server.find("cart", "productId", "1").toString())
                        .put("productId", id).put("ProductName", "Product " + id));
            }
        }
        cart cart = open("Product 6");
        delete(cart, "Product 6");
        awaitText(cart, "Product 6 removed from your cart.");
        assertFalse(Screens.shows(cart, "Product 6"));
        // The list runs newest first: product 6 goes, and 5, 4, 3, 2, 1 stay.
        assertEquals("[5, 4, 3, 2, 1]", inCart());

        for (String product : new String[] {"Product 5", "Product 4", "Thermal Printer Rolls", "Fingerprint Scanner"}) {
            delete(cart, product);
            await(() -> !Screens.shows(cart, product));
        }
        assertEquals("[1]", inCart());
        delete(cart, "Swipe Machine (POS)");
        // An empty cart hides the order button.
        await(() -> cart.findViewById(R.id.order).getVisibility() == View.GONE);
        assertEquals("[]", inCart());
    }

    @Test
    public void eachDeleteReplyRemovesItsOwnRowAndARefusedDeleteNone() throws Exception {
        cart cart = open("Thermal Printer Rolls");
        // Two deletes before the first reply arrives: each reply removes the row it was sent for.
        tapUnanswered(row(cart, "Thermal Printer Rolls"), R.id.del);
        tapUnanswered(row(cart, "Fingerprint Scanner"), R.id.del);
        RecyclerView rv = cart.findViewById(R.id.rv);
        // Rows are checked only after the removal animation ends. Until then a removed row may
        // still be on screen.
        await(() -> !Screens.shows(cart, "Thermal Printer Rolls") && !rv.isAnimating());
        assertTrue(Screens.shows(cart, "Swipe Machine (POS)"));
        assertFalse(Screens.shows(cart, "Fingerprint Scanner"));
        // Both replies removed their own rows, so only product 1 is left in the cart.
        assertEquals("[1]", inCart());

        // A log-in on another device ends this session, so the server refuses the delete.
        post("AppLoginFcm", null, new JSONObject().put("mobileNumber", "9000000003").put("password", "ret123"));
        delete(cart, "Swipe Machine (POS)");
        awaitText(cart, "Session expired, please log in again.");
        // A refused delete keeps the row and its Delete, so the user can try again.
        assertEquals(View.VISIBLE, row(cart, "Swipe Machine (POS)").findViewById(R.id.del).getVisibility());
        assertEquals("[1]", inCart());
    }

    @Test
    public void orderButtonOrdersTheCartAndGoesHome() throws Exception {
        cart cart = open("Thermal Printer Rolls");
        click(cart, R.id.order);
        // The order is done once the next screen has been started.
        await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        next(cart, Dashboard.class);
        assertEquals("[]", inCart());
        // An ordered row stays on the server with status "Ordered", so it drops out of the "In
        // Cart" list.
        assertEquals("Ordered", cartRows().getJSONObject(0).getString("orderStatus"));
    }

    private static cart open(String product) {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.cart);
        cart cart = next(dashboard, cart.class);
        awaitText(cart, product);
        return cart;
    }

    /** Once the list has settled, sees every row show its Delete, and taps it in the row that shows this product. */
    private static void delete(cart cart, String product) {
        RecyclerView rv = cart.findViewById(R.id.rv);
        // Rows are rebound while the list animates, so checking before it settles could see a
        // stale Delete.
        await(() -> !rv.isAnimating());
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertEquals("a row shows no Delete", View.VISIBLE, rv.getChildAt(i).findViewById(R.id.del).getVisibility());
        }
        row(cart, product).findViewById(R.id.del).performClick();
        // Runs the click's work on the main looper before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The productIds the server still holds "In Cart", in its order (newest first). */
    private String inCart() throws Exception {
        JSONArray rows = cartRows();
        StringBuilder ids = new StringBuilder();
        // The table keeps rows in the order they were added, so reading it backwards gives newest
        // first.
        for (int i = rows.length() - 1; i >= 0; i--) {
            // Rows no longer "In Cart", such as ordered ones, are left out.
            if (!rows.getJSONObject(i).getString("orderStatus").equals("In Cart")) continue;
            ids.append(ids.length() == 0 ? "" : ", ").append(rows.getJSONObject(i).getString("productId"));
        }
        return "[" + ids + "]";
    }

    private JSONArray cartRows() throws Exception {
        synchronized (server) {
            return server.table("cart");
        }
    }
}
