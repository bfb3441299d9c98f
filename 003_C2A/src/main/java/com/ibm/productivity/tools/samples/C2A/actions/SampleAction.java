/*
 * Command handler that shows an information box with the value of the property broker property
 * that triggered it. execute only schedules the box on the UI thread and returns at once.
 */
package com.ibm.productivity.tools.samples.C2A.actions;

import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class SampleAction implements IHandler
{
	public SampleAction()
	{

	}

	public void addHandlerListener(IHandlerListener handlerListener) {}

	public void dispose() {}

	public Object execute(ExecutionEvent executionEvent) throws ExecutionException
	{
		// The trigger must be a PropertyChangeEvent; any other trigger type throws
		// ClassCastException here, before anything is scheduled.
		final PropertyChangeEvent evt = (PropertyChangeEvent) executionEvent.getTrigger();
		// asyncExec runs the box later on the UI thread, so execute returns null without waiting
		// for the user to close it.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				Display dsp = Display.getCurrent();
				Shell sh = new Shell(dsp);

				MessageBox box = new MessageBox(sh, SWT.ICON_INFORMATION);
				box.setText("Event");
				box.setMessage("Sample event triggered by: " + evt.getPropertyValue().getValue());
				box.open();
			}

		});

		return null;
	}

	public boolean isEnabled()
	{
		return false;
	}

	public boolean isHandled()
	{
		return false;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {}

}
