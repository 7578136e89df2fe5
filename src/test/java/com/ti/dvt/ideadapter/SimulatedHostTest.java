/*
 * Gives each test a fresh simulated adapter with its first IDE, that IDE's first board, and the
 * board's DSP and ARM CPUs. It records every IDE event as "event data". Teardown disconnects a
 * still-connected IDE and clears the manager's static current board and CPU, so no test's state
 * leaks into the next.
 */
package com.ti.dvt.ideadapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

import simhost.SimulatedCPUAdapter;
import simhost.SimulatedIDEAdapter;

/**
 * Joins the library to the stand-in host of stubs/ the way a caller does, and records IDE events.
 */
public abstract class SimulatedHostTest implements IDE.IIDEEventListener {
   protected SimulatedIDEAdapter m_ideAdapter;
   protected IDE                 m_ide;
   protected IDEBoard            m_ideBoard;
   protected IDECPU              m_dsp;
   protected IDECPU              m_arm;
   protected List<String>        m_ideEvents = new ArrayList<String>();

   @Before
   public void setUp() {
      m_ideAdapter = new SimulatedIDEAdapter();
      m_ide        = m_ideAdapter.getIDEList()[0];
      m_ideBoard   = m_ideAdapter.getBoardList(m_ideAdapter.getConnectionList(m_ide)[0])[0];
      IDECPU[] aIDECPU = m_ideBoard.getCPUList();
      m_dsp = aIDECPU[0];
      m_arm = aIDECPU[1];
      // Added only after the CPUs are listed, so recorded events follow the CPUs' own handling.
      m_ide.addEventListener(this);
   }

   @After
   public void tearDown() {
      if(m_ide.isConnected()) {
         m_ide.disconnect();
      }
      // IDEAdapterManager's fields are static and shared by every test, so they are reset here.
      IDEAdapterManager.setCurrentIDEBoard(null);
      IDEAdapterManager.setCurrentIDECPU(null);
   }

   public void onIDEEvent(int event, String data) {
      m_ideEvents.add(event + " " + data);
   }

   /**
    * The adapter is null until the IDE connects and after it disconnects; the cast then also gives
    * null.
    */
   protected SimulatedCPUAdapter target(IDECPU ideCPU) {
      return (SimulatedCPUAdapter)ideCPU.getIDECPUAdapter();
   }
}
