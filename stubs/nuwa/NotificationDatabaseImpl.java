// Stand-in for the phone maker's Nuwa card engine (nuwa.NotificationDatabaseImpl), which renders a
// producer's remote card layouts and is not available here. A card is a plain text view showing
// the card's JSON content; the release calls drop the views it made.
package nuwa;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;

import java.util.HashMap;
import java.util.Map;

import vipc.observer.NotificationDatabase;

public class NotificationDatabaseImpl implements NotificationDatabase {
    private final Map<Long, TextView> cards = new HashMap<>();

    public NotificationDatabaseImpl(Context context) {
    }

    public View createAndBindCard(Context context, ViewGroup parent, long id, String nuwaLayoutPath,
                                  String jsonContent, NotificationTableEntity entity) {
        TextView card = new TextView(context);
        card.setText(jsonContent);
        cards.put(id, card);
        return card;
    }

    public void updateCardContent(NotificationTableEntity entity) {
        TextView card = cards.get(entity.mId);
        if (card != null) {
            card.setText(entity.mNuwaJsonContent);
        }
    }

    public void releaseCard(long id) {
        cards.remove(id);
    }

    public void releaseOtherCardsExcept(long id) {
        cards.keySet().removeIf(key -> key != id);
    }

    public void releaseAllCards() {
        cards.clear();
    }

    public void dispose() {
        cards.clear();
    }
}
