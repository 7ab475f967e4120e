/*
 * Renders the campaign map with native graphics and saves target/campaign.png. Before rendering,
 * the player's first army is sent toward x 120 and the map runs 300 updates. The test then checks
 * two fort pixels: the player's fort in blue and the middle fort, which the enemy took during
 * those updates, in red.
 */
package talvavio.com.crusaderbattlesimulator;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import talvavio.com.crusaderbattlesimulator.activities.Campaign;
import talvavio.com.crusaderbattlesimulator.view_model.MapArmy;

/** Saves target/campaign.png; not in the default run (native graphics has no Linux Arm build). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignPictures {
    @Test
    public void map() {
        Campaign campaign = Robolectric.buildActivity(Campaign.class).setup().get();
        MapArmy army = campaign.holder.userArmies.get(0);
        // Only destX changes, so the army moves along x while destY keeps its start value.
        army.destX = 120;
        campaign.selected = army;
        for (int i = 0; i < 300; i++) campaign.panel.update();
        Host.CanvasHolder surface = new Host.CanvasHolder();
        // Set before render; the pixel positions checked below assume scale 2.
        campaign.holder.scaleFactor = 2;
        campaign.panel.render(surface.lockCanvas());
        Host.save(surface.bitmap, "campaign.png");
        // the player's fort and the middle fort the enemy took
        assertEquals(Color.rgb(30, 70, 200), surface.bitmap.getPixel(80, 236));
        assertEquals(Color.rgb(190, 30, 30), surface.bitmap.getPixel(500, 236));
    }
}
