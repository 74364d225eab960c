package me.tx.speeddev.ui.widget;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of every row holder; used as it is for the empty-state row of RefreshRecyclerFragment.
 */
public class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(@NonNull View itemView) {
        super(itemView);
    }
}
