/*
 * Stand-in for RecyclerViewFastScroll's SectionTitleProvider (com.futuremind.recyclerfastscroll,
 * not served and built on the pre-AndroidX RecyclerView): an adapter that implements it gives the
 * title FastScroller shows in its bubble while dragging.
 */
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
