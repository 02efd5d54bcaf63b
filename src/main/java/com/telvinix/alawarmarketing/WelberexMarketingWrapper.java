/*
 * Collects the game entries of its config element during init, then, on request, shows them as
 * banners in a full-screen dialog. init also registers activity lifecycle callbacks on the
 * application, passing this wrapper and the game's activity to them. showMoreApps builds its views
 * in a runnable handed to runOnUiThread and reads the list that init filled.
 */
package com.telvinix.alawarmarketing;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;
import com.welberex.marketing.moregames.BannerListView;
import com.welberex.marketing.moregames.GameDescription;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * "More games": the games of its config node ({@code <game package="…" image="…"/>}) shown as
 * banners, on demand and when the game comes back after a long time in the background.
 */
public class WelberexMarketingWrapper extends TelvinixWrapper {
    private static final String TAG = "TelvinixWelberexMarketing";

    private final ArrayList<GameDescription> mGames = new ArrayList<>();

    @Override
    public void init(Node node) throws TelvinixException {
        // Cleared first, so calling init again replaces the games instead of appending duplicates.
        mGames.clear();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            NamedNodeMap attributes = children.item(i).getAttributes();
            if ("game".equals(children.item(i).getNodeName()) && attributes != null) {
                // Each game element must carry both package and image attributes; if either is
                // missing, getNamedItem returns null and init throws NullPointerException.
                mGames.add(new GameDescription(attributes.getNamedItem("package").getNodeValue(),
                        attributes.getNamedItem("image").getNodeValue()));
            }
        }
        Activity activity = getGameActivity().getActivity();
        // Registered with the application rather than the activity, so the callbacks see the
        // lifecycle of every activity of the app.
        activity.getApplication().registerActivityLifecycleCallbacks(new MoreGamesActivityLifecycleCallbacks(this, activity));
    }

    public void showMoreApps() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Show more apps: " + mGames.size() + " games");
                BannerListView banners = new BannerListView(getContext());
                banners.AddGames(mGames);
                Dialog dialog = new Dialog(getContext());
                // MATCH_PARENT in both directions makes the banners fill the dialog.
                dialog.setContentView(banners, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.show();
            }
        });
    }
}
