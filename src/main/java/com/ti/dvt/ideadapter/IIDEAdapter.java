/*
 * Contract for an IDE backend. It covers browsing IDEs, connections, boards and CPUs; creating,
 * destroying and showing an IDE; connecting and disconnecting per-CPU adapters; and reading
 * properties and project file paths. AbstractIDEAdapter builds connect and disconnect on top of
 * create and destroy.
 */
package com.ti.dvt.ideadapter;

public interface IIDEAdapter {

   // Create/Destroy
   public String toString();

   // Explore
   public IDE[]           getIDEList();
   public IDE[]           getRunningIDEList();
   public IDEConnection[] getConnectionList(IDE ide);
   public IDEBoard[]      getBoardList(IDEConnection ideConnection);
   public IDECPU[]        getCPUList(IDEBoard ideBoard);

   // Use
   public IDECPU[]        getSelectedCPUList();

   /**
    * AbstractIDEAdapter.open treats a return value of 0 as success; any other value makes it close
    * the IDE again.
    */
   public int create(IDE ide);
   public void destroy(IDE ide);
   public int setVisible(IDE ide, boolean visible);
   
   public IIDECPUAdapter connect(IDECPU ideCPU);
   public void disconnect(IIDECPUAdapter ideCPUAdapter);

   public IDEProperties getProperties();
   public int getIntProperty(String name);
   public long getLongProperty(String name);
   
   public String getProjectFile(String sProjectName, String sFilename);
   public void setCurrentDirectory(String sDirectory);
}
