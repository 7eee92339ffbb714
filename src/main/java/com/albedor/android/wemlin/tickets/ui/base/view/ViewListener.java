package com.albedor.android.wemlin.tickets.ui.base.view;

/**
 * Callback interface for actions performed by a view.
 */
public interface ViewListener {
}
