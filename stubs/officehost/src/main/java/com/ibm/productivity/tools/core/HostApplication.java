/*
 * Runs an Eclipse workbench on a new display until it closes, and disposes the display afterwards;
 * stop() closes the workbench on the display's thread. Windows titled Office have a status line, a
 * perspective bar, and a Window menu with perspective and view shortlists, and they open in a
 * fixed initial perspective.
 */
package com.ibm.productivity.tools.core;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * STAND-IN for the office host's application: starts the workbench, whose window has a status
 * line and a Window menu to open the perspectives and views that bundles contribute. It opens
 * in the perspective given with -perspective, or an empty one.
 */
public class HostApplication implements IApplication
{
  public Object start(IApplicationContext context) throws Exception
  {
    Display display = PlatformUI.createDisplay();
    try
    {
      int code = PlatformUI.createAndRunWorkbench(display, new Advisor());
      return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
    }
    finally
    {
      display.dispose();
    }
  }

  public void stop()
  {
    if (PlatformUI.isWorkbenchRunning())
      PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
  }

  static class Advisor extends WorkbenchAdvisor
  {
    public String getInitialWindowPerspectiveId()
    {
      return "com.ibm.productivity.tools.officehost.perspective";
    }

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
    {
      return new WorkbenchWindowAdvisor(configurer) {
        public void preWindowOpen()
        {
          getWindowConfigurer().setShowStatusLine(true);
          getWindowConfigurer().setShowPerspectiveBar(true);
          getWindowConfigurer().setTitle("Office");
        }

        public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars)
        {
          return new ActionBarAdvisor(bars) {
            protected void fillMenuBar(IMenuManager menuBar)
            {
              IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
              MenuManager windowMenu = new MenuManager("&Window");
              MenuManager perspectives = new MenuManager("Open &Perspective");
              perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
              MenuManager views = new MenuManager("Show &View");
              views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
              windowMenu.add(perspectives);
              windowMenu.add(views);
              menuBar.add(windowMenu);
            }
          };
        }
      };
    }
  }

  /** The empty perspective the window opens in. */
  public static class Blank implements IPerspectiveFactory
  {
    public void createInitialLayout(IPageLayout layout)
    {
      layout.setEditorAreaVisible(false);
    }
  }
}
