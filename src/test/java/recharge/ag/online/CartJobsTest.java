package recharge.ag.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;

import recharge.ag.online.Activity.Retailer.cart;
import recharge.ag.online.Activity.common.Dashboard;

/** Issue 5: the retailer's product cart from the home tile. */
public class CartJobsTest extends AppTest {

    @Test
    public void cartListsTheProductsAndEachDeleteRemovesItsRow() throws Exception {
        cart cart = open();
        assertTrue(Screens.shows(cart, "Fingerprint Scanner"));
        assertTrue(Screens.shows(cart, "Swipe Machine (POS)"));

        delete(cart, "Fingerprint Scanner");
        awaitText(cart, "Fingerprint Scanner removed from your cart.");
        assertFalse(Screens.shows(cart, "Fingerprint Scanner"));
        assertEquals("[3, 1]", inCart());

        delete(cart, "Swipe Machine (POS)");
        await(() -> !Screens.shows(cart, "Swipe Machine (POS)"));
        assertTrue(Screens.shows(cart, "Thermal Printer Rolls"));
        assertEquals("[3]", inCart());
        delete(cart, "Thermal Printer Rolls");
        await(() -> cart.findViewById(R.id.order).getVisibility() == View.GONE);
        assertEquals("[]", inCart());
    }

    @Test
    public void orderButtonOrdersTheCartAndGoesHome() throws Exception {
        cart cart = open();
        click(cart, R.id.order);
        await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        next(cart, Dashboard.class);
        assertEquals("[]", inCart());
        assertEquals("Ordered", cartRows().getJSONObject(0).getString("orderStatus"));
    }

    private static cart open() {
        Dashboard dashboard = login("9000000003", "ret123");
        click(dashboard, R.id.cart);
        cart cart = next(dashboard, cart.class);
        awaitText(cart, "Thermal Printer Rolls");
        return cart;
    }

    /** Taps Delete in the row that shows this product. */
    private static void delete(cart cart, String product) {
        View view = Screens.find(cart.getWindow().getDecorView(), product);
        assertNotNull("no row shows " + product, view);
        while (view.findViewById(R.id.del) == null) view = (View) view.getParent();
        view.findViewById(R.id.del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The productIds the server still holds "In Cart", in its order (newest first). */
    private String inCart() throws Exception {
        JSONArray rows = cartRows();
        StringBuilder ids = new StringBuilder();
        for (int i = rows.length() - 1; i >= 0; i--) {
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
