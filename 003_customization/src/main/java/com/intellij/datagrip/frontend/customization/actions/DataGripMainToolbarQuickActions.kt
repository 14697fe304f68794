/*
 * Shared toolbar placement and action ID used by the run-widget quick action.
 */
package com.intellij.datagrip.frontend.customization.actions

import com.intellij.ide.ui.customization.GroupStart

internal val runActionsStrategy = GroupStart("MainToolbarNewUI", "MainToolbarRight")

internal const val CUSTOM_RUN_WIDGET = "DG.NewUiRunWidget"
