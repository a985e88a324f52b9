// Replacement for recyclerview-multiselect's RebindReportingHolder, under the name Jetifier gives it:
// a view holder that reports when it is bound again to another position or item, noticed when its row
// is laid out.
package androidx.appcompat.widget;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RebindReportingHolder extends RecyclerView.ViewHolder {
    private int reportedPosition = RecyclerView.NO_POSITION;
    private long reportedId = RecyclerView.NO_ID;

    public RebindReportingHolder(View itemView) {
        super(itemView);
        itemView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (getAdapterPosition() != reportedPosition || getItemId() != reportedId) {
                reportedPosition = getAdapterPosition();
                reportedId = getItemId();
                onRebind();
            }
        });
    }

    protected abstract void onRebind();
}
