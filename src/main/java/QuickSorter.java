/**
 * Sorts arr[l..r] inclusive into ascending compareTo order with a recursive quicksort. An empty or
 * one-element range returns at once, and a two-element range is swapped directly if out of order.
 * Otherwise the middle element is moved to r as the pivot. Scans from both ends swap out-of-place
 * pairs until they meet, and the pivot is then placed at the meeting point. Each side of it is
 * sorted recursively.
 */
public final class QuickSorter {
    private QuickSorter() {
    }

    public static void sort(final Sortable[] arr, final int l, final int r) {
        int i = l, j = r;
        if (i >= j)
            return;
        if (i == j - 1) {
            if (arr[i].compareTo(arr[j]) > 0) {
                final Sortable t = arr[i];
                arr[i] = arr[j];
                arr[j] = t;
            }
            return;
        }

        final int mid = (i + j) / 2;
        final Sortable pivot = arr[mid];
        arr[mid] = arr[j];
        arr[j] = pivot;
        for (; i < j; ) {
            while (arr[i].compareTo(pivot) <= 0 && i < j)
                i++;

            while (pivot.compareTo(arr[j]) <= 0 && i < j)
                j--;

            if (i < j) {
                final Sortable t = arr[i];
                arr[i] = arr[j];
                arr[j] = t;
            }
        }

        arr[r] = arr[j];
        arr[j] = pivot;
        sort(arr, l, i - 1);
        sort(arr, j + 1, r);
    }
}
