/*
 * STAND-IN: a plain stand-in for the IDE and its debug target, which these machines lack. It is
 * not part of the library; it lets the library's own code run in the example and the tests.
 */
package simhost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.ti.dvt.ideadapter.AbstractIDEAdapter;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEBoard;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDEConnection;
import com.ti.dvt.ideadapter.IDEProperties;
import com.ti.dvt.ideadapter.IIDECPUAdapter;

/**
 * An IDE adapter with one IDE, one connection and one board holding a simulated DSP and ARM.
 * The board's IDECPUs stay the same while the IDE is connected; they dispose themselves when it
 * disconnects, and the next listing makes new ones.
 */
public class SimulatedIDEAdapter extends AbstractIDEAdapter implements IDE.IIDEEventListener {
   private IDE           m_ide;
   private IDEConnection m_ideConnection;
   private IDEBoard      m_ideBoard;
   private IDECPU[]      m_aIDECPU    = null;
   private IDEProperties m_properties = new IDEProperties();
   private File          m_currentDirectory = new File(".");
   private List<String>  m_calls      = new ArrayList<String>();

   public SimulatedIDEAdapter() {
      m_ide           = new IDE(this, "SimIDE");
      m_ideConnection = new IDEConnection(m_ide, "SimConnection");
      m_ideBoard      = new IDEBoard(m_ideConnection, "SimBoard");
      m_ide.addEventListener(this);
   }

   @Override
   public String toString() {
      return "Simulated IDE adapter";
   }

   public IDE[] getIDEList() {
      return new IDE[] { m_ide };
   }

   public IDE[] getRunningIDEList() {
      return m_ide.isConnected() ? getIDEList() : new IDE[0];
   }

   public IDEConnection[] getConnectionList(IDE ide) {
      return (ide == m_ide) ? new IDEConnection[] { m_ideConnection } : new IDEConnection[0];
   }

   public IDEBoard[] getBoardList(IDEConnection ideConnection) {
      return (ideConnection == m_ideConnection) ? new IDEBoard[] { m_ideBoard } : new IDEBoard[0];
   }

   public synchronized IDECPU[] getCPUList(IDEBoard ideBoard) {
      if(ideBoard != m_ideBoard) {
         return new IDECPU[0];
      }
      if(m_aIDECPU == null) {
         m_aIDECPU = new IDECPU[] {
            new IDECPU(m_ideBoard, "DSP_0", IDECPU.DSP, 0, 1, IDECPU.TYPE_SIMULATOR, 0),
            new IDECPU(m_ideBoard, "ARM_0", IDECPU.ARM, 0, 1, IDECPU.TYPE_SIMULATOR, 1) };
      }
      return m_aIDECPU.clone();
   }

   public IDECPU[] getSelectedCPUList() {
      return m_ideCPUList.keySet().toArray(new IDECPU[0]);
   }

   public int create(IDE ide) {
      m_calls.add("create " + ide);
      return (ide == m_ide) ? 0 : 1;
   }

   public void destroy(IDE ide) {
      m_calls.add("destroy " + ide);
   }

   public int setVisible(IDE ide, boolean visible) {
      m_calls.add("setVisible " + ide + " " + visible);
      return 0;
   }

   /**
    * What create, destroy and setVisible were told, in order.
    */
   public List<String> getCalls() {
      return m_calls;
   }

   public IDEProperties getProperties() {
      return m_properties;
   }

   public int getIntProperty(String name) {
      return Integer.parseInt(m_properties.getProperty(name, "-1").trim());
   }

   public long getLongProperty(String name) {
      return Long.parseLong(m_properties.getProperty(name, "-1").trim());
   }

   public String getProjectFile(String sProjectName, String sFilename) {
      return new File(new File(m_currentDirectory, sProjectName), sFilename).getPath();
   }

   public void setCurrentDirectory(String sDirectory) {
      m_currentDirectory = new File(sDirectory);
   }

   /**
    * Resolves a file name that is not absolute against the current folder.
    */
   public File resolve(String sFilename) {
      File file = new File(sFilename);
      return file.isAbsolute() ? file : new File(m_currentDirectory, sFilename);
   }

   protected IIDECPUAdapter createIDECPUAdapter(IDECPU ideCPU) {
      return new SimulatedCPUAdapter(this, ideCPU);
   }

   public synchronized void onIDEEvent(int event, String data) {
      // The board's CPUs dispose themselves on event 1; the next listing makes new ones.
      if(event == 1) {
         m_aIDECPU = null;
      }
   }
}
