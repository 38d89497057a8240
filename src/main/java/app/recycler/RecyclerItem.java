/*
 * Declares a RecyclerView item decoration that keeps all of the default drawing and offset
 * behavior.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItem extends RecyclerView.ItemDecoration {
}
