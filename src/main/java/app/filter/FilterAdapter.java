/*
 * Shows filter items as chips in a RecyclerView and turns taps into changes on the shared items
 * list. Items whose isActive() is true are drawn as plain outlined chips. Tapping one sets it to
 * inactive, rebinds that row and reports onItemSelected. Items whose isActive() is false are drawn
 * filled and closeable. Tapping the chip or its close icon removes the item, and any of its
 * children still in the list, then reports onItemRemoved. Callers work with the same FilterItem
 * objects that the adapter changes.
 */
package app.filter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendelix.navigation.R;
import com.zendelix.showcase.framework.views.ChipView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ec.DimensionUtils;
import util.ColorUtils;
import util.DeviceUtils;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Owned by the adapter: setItems copies into it rather than keeping the caller's collection,
     * and removeAt and onChipSelected change it in place.
     */
    public final List<FilterItem> items;

    public FilterAdapterListener listener;

    /**
     * Counts items whose isActive() is false, the same ones that resetItems keeps and that are
     * drawn as closeable chips.
     */
    public int getUnselectedCount() {
        int counter = 0;
        for (FilterItem item : items) {
            if (!item.isActive()) {
                counter++;
            }
        }
        return counter;
    }

    public interface FilterAdapterListener {
        void onItemRemoved(FilterItem filterItem);

        void onItemSelected(FilterItem filterItem);
    }

    public FilterAdapter() {
        this.items = new ArrayList<>();
    }

    /**
     * Keeps only items whose isActive() is false. The survivors are gathered into a new list first
     * because setItems clears this.items before copying from its argument.
     */
    public void resetItems() {
        List<FilterItem> unselectedItems = new ArrayList<>();
        for (FilterItem filterItem : this.items) {
            if (!filterItem.isActive()) {
                unselectedItems.add(filterItem);
            }
        }
        setItems(unselectedItems);
    }

    public void setItems(Collection<? extends FilterItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ChipView chipView = new ChipView(viewGroup.getContext());
        chipView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // 8dp, converted to pixels, is applied to the left and right of the chip; vertical padding
        // stays 0.
        int padding = DimensionUtils.dpToPx(viewGroup.getContext(), 8f);
        chipView.setChipPadding(padding, 0, padding, 0);

        return new FilterViewHolder(chipView);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        final FilterItem item = this.items.get(position);

        ChipView chipView = FilterViewHolder.getChipView(holder);

        // The plain title is set first; for active items with a count it is replaced below, e.g.
        // title Hiking and count 12 give Hiking (12).
        chipView.setHtmlText(item.getTitle());

        String colorString = item.getColor();

        if (item.isActive()) {
            if (item.hasCount()) {
                chipView.setHtmlText(item.getTitle()
                        .concat(" (")
                        .concat(item.getCount())
                        .concat(")"));
            }

            // Listeners are reset on every bind because holders are recycled; clearing the close
            // listener stops a reused chip from still removing the item it showed before.
            chipView.setOnClickListener((view) -> onChipSelected(item, holder, view));

            chipView.setOnCloseClickListener(null);
            chipView.setCloseable(false);

            boolean isDarkTheme = DeviceUtils.isDarkTheme(holder.itemView.getContext());

            // With a color string the color only tints the outline; without one a fixed gray
            // outline is used. Text and fill follow the dark or light theme in both cases.
            if (colorString != null) {
                if (isDarkTheme) {
                    chipView.setTextColorRes(R.color.oa_white);
                    chipView.setColorRes(com.zendelix.zugspitzregion.R.color.oa_gray_27);
                } else {
                    chipView.setTextColorRes(com.zendelix.zugspitzregion.R.color.oa_gray_27);
                    chipView.setColorRes(R.color.oa_white);
                }

                chipView.setOutlineColor(ColorUtils.parseColor(colorString));
            } else {
                if (isDarkTheme) {
                    chipView.setTextColorRes(R.color.oa_white);
                    chipView.setColorRes(com.zendelix.zugspitzregion.R.color.oa_gray_27);
                } else {
                    chipView.setTextColorRes(com.zendelix.zugspitzregion.R.color.oa_gray_27);
                    chipView.setColorRes(R.color.oa_white);
                }

                chipView.setOutlineColorRes(com.zendelix.zugspitzregion.R.color.oa_gray_c7);
            }
        } else {
            // Both the chip body and its close icon remove the item, using the holder's position
            // at click time rather than the position it was bound at.
            chipView.setOnClickListener((view) -> onCloseClicked(holder, view));
            chipView.setOnCloseClickListener((view) -> onCloseClicked(holder, view));
            chipView.setCloseable(true);

            // A color string fills the chip and uses white text; otherwise a gray fill and gray
            // text are used.
            if (colorString != null) {
                chipView.setTextColorRes(R.color.oa_white);
                chipView.setColor(ColorUtils.parseColor(colorString));
            } else {
                chipView.setTextColorRes(com.zendelix.zugspitzregion.R.color.oa_gray_27);
                chipView.setColorRes(com.zendelix.zugspitzregion.R.color.oa_gray_b7);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onChipSelected(FilterItem item, FilterViewHolder holder, View view) {
        item.setActive(false);
        notifyItemChanged(holder.getAdapterPosition());

        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    private void onCloseClicked(final FilterViewHolder holder, View view) {
        removeAt(holder.getAdapterPosition());
    }

    /**
     * Removes the item at the given position together with its children.
     */
    public final void removeAt(int position) {
        // getAdapterPosition can return NO_POSITION while the list is being updated; then nothing
        // is removed and no callback fires.
        FilterItem removedItem = (position != RecyclerView.NO_POSITION) ?
                this.items.remove(position) : null;
        if (removedItem != null) {
            notifyItemRemoved(position);
            // Also remove all children
            for (FilterItem childFilterItem : removedItem.getChildren()) {
                // Each child is looked up by indexOf after the parent is gone, so the index fits
                // the already shifted list that the earlier notifyItemRemoved calls describe;
                // children not in the list are skipped.
                int index = this.items.indexOf(childFilterItem);
                if (index != -1) {
                    this.items.remove(index);
                    notifyItemRemoved(index);
                }
            }

            // Only the parent is reported; removed children produce no callback.
            if (listener != null) {
                listener.onItemRemoved(removedItem);
            }
        }
    }

    public void setListener(FilterAdapterListener listener) {
        this.listener = listener;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public final ChipView chipView;

        public FilterViewHolder(ChipView itemView) {
            super(itemView);

            chipView = itemView;
        }

        public static ChipView getChipView(FilterViewHolder filterViewHolder) {
            return filterViewHolder.chipView;
        }
    }

}
