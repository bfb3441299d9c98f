/*
 * On workbench startup, writes true under "Enable_Selection" in the core plugin's preference
 * store, so that setting is switched on each session without user action.
 */
package com.ibm.productivity.tools.samples.spreadsheet;

import com.ibm.productivity.tools.core.SuperODCPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;

/**
 * When Eclipse startup, enable Selection function automatically.
 * 
 */
public class EarlyStartup implements IStartup {
    public void earlyStartup() {
        IPreferenceStore store = SuperODCPlugin.getInstance().getPreferenceStore();
        store.setValue("Enable_Selection", true);
    }
}
