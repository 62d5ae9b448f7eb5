import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.Await;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.GlinkHelper;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.api.ApiServer;

/**
 * Plays a game's part: serves a cafe with the API server stand-in, starts glink over the game's activity and prints
 * the first screen: the menu's name, then each row of the grid, a cell being a video's subject and date, a photo's
 * URL, or the item's error.
 *
 * mvn -q test -Dtest=GlinkExample [-Ddata=file.json]
 */
@RunWith(RobolectricTestRunner.class)
public class GlinkExample {

    private Activity game;

    private ListFragment firstScreen() {
        return (ListFragment) GlinkHelper.getFragmentManager(game).findFragmentById(R.id.glink_contents);
    }

    @Test
    public void showFirstScreen() throws Exception {
        ApiServer server = ApiServer.start(System.getProperty("data", "examples/glink-sample.json"));
        GlinkConfig.apiBaseUrl = server.getBaseUrl();
        game = Robolectric.setupActivity(Activity.class);
        Glink.start(game);
        // The first menu opens once the menus arrive; its first page follows the cafe.
        Await.until(() -> firstScreen() != null && !firstScreen().getListAdapter().isEmpty());

        TextView name = (TextView) firstScreen().getView().findViewById(R.id.header_for_portrait)
                .findViewById(R.id.menu_name);
        ListAdapter rows = firstScreen().getListAdapter();
        System.out.println("Menu: " + name.getText() + ", " + rows.getCount() + " rows");
        for (int row = 0; row < rows.getCount(); row++) {
            StringBuilder line = new StringBuilder("  row " + (row + 1));
            for (ArticleMedia media : (List<ArticleMedia>) rows.getItem(row)) {
                line.append(" | ").append(media.hasError() ? "error: " + media.getErrorMessage()
                        : media.isVideo() ? media.subject + ", " + media.getFormattedWriteDate()
                        : media.getThumbnailUri());
            }
            System.out.println(line);
        }
        GlinkHelper.stop(game);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
