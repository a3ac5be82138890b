/*
 * Task reads the portal's "portal" property file and a log when it is built. Its loadData only
 * prints a banner and checks that the property file was found, returning false and logging the
 * problem when it was not.
 */
package ru.brarenia.portal;

import java.util.Vector;

import ru.brarenia.logged.Log;
import ru.brarenia.service.AccessToService;
import ru.brarenia.service.VcmWorkDS;
import ru.brarenia.service.WebPortal;
import ru.brarenia.util.Properties;

/**
 * <b>Task</b> - класс поддержки
 * данных задачи.
 *
 */
public class Task {



    private final String
        PROP_PORTAL = "portal";



    private WebPortal wp;

    private VcmWorkDS bp;

    private Properties prop;

    private Log log;


    /** Полный список задач. */
    private Vector spTask;


    /** Полный список свойств задач. */
    private Vector spPropertyTask;


    /** Список привязанных свойств к задачам.
     * Связь задачи и свойства, здесь связываются
     * задача и свойство.
     */
    private Vector taskIncludeProp;



    public Task( WebPortal wp, VcmWorkDS bp ) {
        this.wp = wp;
        this.bp = bp;
        // If this is null, loadData treats the object as unusable.
        prop = wp.getFileProperties( PROP_PORTAL );

        AccessToService ats = new AccessToService();
        log = ats.getLog( wp );
    }



    public boolean loadData() {
        System.out.println("\n L O A D  D A T A  -  TASK\n");
        // A missing property file is the only failure case: the message goes to both the fatal and
        // debug levels, and the caller gets false.
        if( prop == null ) {
            String out = getClass().getName() +
                ".loadData(): Error get file properties, from WebPortal" +
                " property = \""+ PROP_PORTAL +"\"";
            log.fatal( out );
            log.debug( out );
            return  false;
        }

        // No records are read here, so success only means the properties exist.
        return  true;
    }

}
