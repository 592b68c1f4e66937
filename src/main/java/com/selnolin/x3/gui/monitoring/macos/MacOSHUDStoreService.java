/*
 * Creates one instance when the class is initialized and installs it as the application's HUD
 * store service; the base service then uses createHandHistoryMonitor to build a
 * MacOSHandHistoryMonitor for each room type and folder.
 */
package com.selnolin.x3.gui.monitoring.macos;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.monitoring.IHUDStoreService;
import com.selnolin.x3.gui.monitoring.common.IHandHistoryMonitor;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.utils.SelnolinUtils;

public class MacOSHUDStoreService extends IHUDStoreService
{
  static
  {
    // Runs only once, when the class is loaded; creating further instances does not install them.
    MacOSHUDStoreService service = new MacOSHUDStoreService();
    SelnolinApplication.setHUDStoreService(service);
  }

  public MacOSHUDStoreService()
  {
    super();
    SelnolinUtils.info(this.getClass().getName() + " created");
  }

  @Override
  protected IHandHistoryMonitor createHandHistoryMonitor(RoomType roomType, String fileName)
  {
    return new MacOSHandHistoryMonitor(roomType, fileName);
  }
}
