package com.ti.dvt.ideadapter;

import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An IDE that an IIDEAdapter drives. connect() fires IDE event 0 and disconnect() event 1 to the
 * listeners, which is how each IDECPU connects and disposes its adapter. open() and close() count,
 * so that the adapter creates the IDE for its first CPU and destroys it after its last.
 */
public class IDE {
   private IIDEAdapter m_ideAdapter;
   private String      m_sName;
   private int         m_nOpenCount = 0;
   private boolean     m_bConnected = false;
   // Firing walks a snapshot, so a listener may remove itself or fire again while it is called.
   private CopyOnWriteArrayList<IIDEEventListener> m_eventListeners = new CopyOnWriteArrayList<IIDEEventListener>();

   public IDE(IIDEAdapter ideAdapter, String sName) {
      m_ideAdapter = ideAdapter;
      m_sName      = sName;
   }

   @Override
   public String toString() {
      return m_sName;
   }

   public IIDEAdapter getIDEAdapter() {
      return m_ideAdapter;
   }

   /**
    * @return true only for the first open, when the IDE must be created
    */
   public synchronized boolean open() {
      return (m_nOpenCount++ == 0);
   }

   /**
    * @return true only when the last open is closed, when the IDE must be destroyed
    */
   public synchronized boolean close() {
      return (m_nOpenCount > 0) && (--m_nOpenCount == 0);
   }

   public boolean isConnected() {
      return m_bConnected;
   }

   public void connect() {
      m_bConnected = true;
      fireEvent(0, toString());
   }

   public void disconnect() {
      fireEvent(1, toString());
      m_bConnected = false;
   }

   public int setVisible(boolean visible) {
      return m_ideAdapter.setVisible(this, visible);
   }

   public void addEventListener(IIDEEventListener listener) {
      m_eventListeners.addIfAbsent(listener);
   }

   public void removeEventListener(IIDEEventListener listener) {
      m_eventListeners.remove(listener);
   }

   public void fireEvent(int event, String data) {
      for(IIDEEventListener listener : m_eventListeners) {
         listener.onIDEEvent(event, data);
      }
   }

   /**
    * Event 0: the IDE connected; 1: it disconnects; 6 and 7: a CPU's adapter connected or is
    * disconnecting, with the CPU's name as data.
    */
   public interface IIDEEventListener extends EventListener {
      public void onIDEEvent(int event, String data);
   }
}
