/*
 * Checks that each of the mall's three entries answers a tap only with the coming-soon toast;
 * toasts are reset before every tap so that toast returns the one that tap showed.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;

import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 22: each of the mall's three entries says it is coming soon. */
public class ShoppingMallUITest extends AppTestBase {

    @Test
    public void everyEntryShowsComingSoon() throws Exception {
        ShoppingMallUI ui = start(ShoppingMallUI.class);
        for (int id : new int[]{R.id.ll_wssc, R.id.ll_esjy, R.id.ll_dcyg}) {
            ShadowToast.reset();
            click(ui.findViewById(id));
            assertEquals("更多精彩，敬请期待", toast());
        }
    }
}
