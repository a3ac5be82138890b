/*
 * Holds portal data for a web service. initNewInstance registers one properties file under the key
 * "portalData". dataLoad builds a PortalData from a VcmWorkDS, records whether loading succeeded
 * and creates an empty name-value buffer. The buffer methods and the task and user getters need
 * dataLoad to have been called first, because buffer and pd stay null until then. Task and user
 * lookups are passed straight through to the PortalData.
 */
package ru.brarenia.service;

import java.util.Hashtable;

import ru.brarenia.portal.PortalData;
import ru.brarenia.util.Properties;

public class WebPortal extends Service {

    private final boolean DEBUG = true;
    
    private Hashtable listFilesProperties;
    private boolean dataLoad;
    private PortalData pd;
    
    private Hashtable buffer;

    public WebPortal() {
        super();
    }

    public void initNewInstance() {
        super.initNewInstance();

        // задание значения переменным...
        listFilesProperties = new Hashtable();
        // The path of the properties file comes from the service property
        // FileProperties.portalData.
        listFilesProperties.put("portalData", new Properties(getPropertyString("FileProperties.portalData")));
        
        dataLoad = false;
    }

    public Properties getFileProperties(String nameFileProperties) {
        // Returns null before initNewInstance has run, and the Hashtable lookup also returns null
        // for an unknown name.
        if (listFilesProperties == null){
            return null;
        }
        return (Properties) listFilesProperties.get(nameFileProperties);
    }

    public boolean isDataLoad() {
        return dataLoad;
    }

    public void dataLoad(VcmWorkDS bp) {
        pd = new PortalData(this, bp);
        dataLoad = pd.loadData();
        
        // The buffer is replaced on every load, so earlier entries are dropped even when loading
        // failed.
        buffer = new Hashtable();
    }

    public String getBuffer(String name) {
        // A non-String value stored through setBuffer makes this cast throw ClassCastException.
        return (String) buffer.get(name);
    }

    public void setBuffer(String name, Object value) {
        buffer.put(name, value);
    }

    public boolean findBuffer(String name) {
        Object o = buffer.get(name);
        if (o != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isListMainPage(int task) {
        return pd.isListMainPage(task);
    }

    public int getTaskCount() {
        return pd.getTaskCount();
    }

    public String getTaskName(int task) {
        return pd.getTaskName(task);
    }

    public String getTaskDescription(int task) {
        return pd.getTaskDescription(task);
    }

    public int countMainUserTask(int task) {
        return pd.countMainUserTask(task);
    }

    public int getMainIdUserTask(int task, int i) {
        return pd.getMainIdUserTask(task, i);
    }

    public int countAdminUserTask(int task) {
        return pd.countAdminUserTask(task);
    }

    public int getAdminIdUserTask(int task, int i) {
        return pd.getAdminIdUserTask(task, i);
    }

    public String getFamilyUser(int idUser) {
        return pd.getFamilyUser(idUser);
    }

    public String getNameUser(int idUser) {
        return pd.getNameUser(idUser);
    }

    public String getMiddleNameUser(int idUser) {
        return pd.getMiddleNameUser(idUser);
    }
}
