package ru.brarenia.portal;

import java.util.Enumeration;
import java.util.Vector;

import ru.brarenia.logged.Log;
import ru.brarenia.service.AccessToService;
import ru.brarenia.service.VcmWorkDS;
import ru.brarenia.service.WebPortal;
import ru.brarenia.sql.rowset.CachedRowSet;
import ru.brarenia.sql.rowset.CachedRowSet_;
import ru.brarenia.util.Parameter;
import ru.brarenia.util.Properties;

/**
 * <b>PortalData</b> - класс поддержки загрузки
 * данных портала.
 *
 */
public class PortalData {

    /** Название файла, в котором хранятся свойства
     * скриптом с инициализацией данных портала.
     */
    private final String
        PROP_PORTAL_DATA = "portalData";

    /** Свойства: */
    /** Задан SQL запрос для получения списка задач: */
    private final String SQL_SP_TASKS = "sql.spTask";
    /** Поле в таблице задач, в котором хранится ИД: */
    private final String SPTASK_FIELD_IDTASK = "spTask.field.idTask";
    /** Поле в таблице задач, в котором хранится Название: */
    private final String SPTASK_FIELD_NMTASK = "spTask.field.nmTask";
    /** Поле в таблице задач, в котором хранится Описание: */
    private final String SPTASK_FIELD_DSTASK = "spTask.field.dsTask";

    /** Задан SQL запрос для получения списка свойств задач: */
    private final String SQL_SP_PROPERTY_TASK = "sql.spPropertyTask";

    /** Задан SQL запрос для получения списка свойств задач.
     * Т.е. в этой таблице задана привязка свойств к задачам.
     */
    private final String SQL_TASK_INCLUDE_PROP = "sql.taskIncludeProp";
    /** Поле в таблице свойств задач, в котором хранится ИД задачи: */
    private final String TASKINCLUDEPROP_FIELD_IDTASK = "taskIncludeProp.field.idTask";
    /** Поле в таблице свойств задач, в котором хранится ИД свойства: */
    private final String TASKINCLUDEPROP_FIELD_IDPROPERTYTASK = "taskIncludeProp.field.idPropertyTask";

    /** Задан SQL запрос для получения списка ролей: */
    private final String SQL_SP_ROLES = "sql.spRoles";
    /** Задан SQL запрос для получения списка свойств ролей: */
    private final String SQL_SP_PROPERTY_ROLE = "sql.spPropertyRole";
    /** Задан SQL запрос для получения списка свойств ролей.
     * Т.е. в этой таблице задана привязка свойств к ролям.
     */
    private final String SQL_ROLE_INCLUDE_PROP = "sql.roleIncludeProp";

    /** Задан SQL запрос для получения списка групп: */
    private final String SQL_SP_GROUPS = "sql.spGroup";
    /** Задан SQL запрос для получения списка свойств групп: */
    private final String SQL_SP_PROPERTY_GROUP = "sql.spPropertyGroup";
    /** Задан SQL запрос для получения списка свойств групп.
     * Т.е. в этой таблице задана привязка свойств к группам.
     */
    private final String SQL_GROUP_INCLUDE_PROP = "sql.groupIncludeProp";

    /** Задан SQL запрос для получения
     * списка задач-ролей.
     * Т.е. в этой таблице задана привязка ролей к задачам.
     */
    private final String SQL_TASK_INCLUDE_ROLES = "sql.taskIncludeRoles";

    /** Задан SQL запрос для получения
     * списка групп-ролей.
     * Т.е. в этой таблице задана привязка ролей к группам.
     */
    private final String SQL_GROUP_INCLUDE_ROLES = "sql.groupIncludeRoles";

    /** Задан SQL запрос для получения
     * списка пользователей-групп.
     * Т.е. в этой таблице задана привязка пользователей к группам.
     */
    private final String SQL_USER_INCLUDE_GROUP = "sql.userIncludeGroup";

    /** Задан SQL запрос для получения
     * списка пользователей-ролей.
     * Т.е. в этой таблице задана привязка пользователей к ролям.
     */
    private final String SQL_USER_INCLUDE_ROLES = "sql.userIncludeRoles";

    /** Задан SQL запрос для получения
     * полного списка пользователей.
     */
    private final String SQL_SP_USER = "sql.spUser";

    /**
     * Keys of 1-based column numbers in the spUser result.
     */
    private final String SPUSER_FIELD_IDUSER = "spUser.field.idUser";
    private final String SPUSER_FIELD_FAMILY = "spUser.field.family";
    private final String SPUSER_FIELD_NAME = "spUser.field.name";
    private final String SPUSER_FIELD_MIDDLENAME = "spUser.field.middleName";

    /**
     * Query whose result joins users, groups, tasks and roles into one row per combination. It is
     * read into userGroupTaskRole.
     */
    private final String USER_GRUOP_TASK_ROLE = "sql.userGroupTaskRole";

    /**
     * Keys of 1-based column numbers in the userGroupTaskRole result.
     */
    private final String UGTR_FIELD_IDUSER = "UGTR.field.idUser";
    private final String UGTR_FIELD_IDGROUP = "UGTR.field.idGroup";
    private final String UGTR_FIELD_IDTASK = "UGTR.field.idTask";
    private final String UGTR_FIELD_IDROLE = "UGTR.field.idRole";

    /**
     * These keys are read from the portal settings through wp, not from the script properties.
     */
    private final String PORTAL_TASK_PROPERTY_ENABLE_MAIN_PAGE = "portal.task.property.enableMainPage";
    private final String PORTAL_USER_ROLE_ADMIN = "portal.user.role.admin";
    private final String PORTAL_USER_ROLE_MAIN = "portal.user.role.main";


    /** Номера полей в наборе данных задач и свойств задач. */
    private int FIELD_TASK_ID = -1;
    private int FIELD_TASK_NAME = -1;
    private int FIELD_TASK_DESCRIPTION = -1;
    private int FIELD_TASK_INCLUDE_PROP_ID_TASK = -1;
    private int FIELD_TASK_INCLUDE_PROP_ID_PROPERTY_TASK = -1;

    /** Номер поля в наборе данных собранных
     * из таблицы {@link #spUser полного}  списка пользователей.
     * В этом поле хранится ИД пользователя. */
    private int FIELD_SPUSER_IDUSER = -1;
    private int FIELD_SPUSER_FAMILY = -1;
    private int FIELD_SPUSER_NAME = -1;
    private int FIELD_SPUSER_MIDDLENAME = -1;


    private int FIELD_UGTR_IDUSER = -1;
    private int FIELD_UGTR_IDGROUP = -1;
    private int FIELD_UGTR_IDTASK = -1;
    private int FIELD_UGTR_IDROLE = -1;


    /** Ссылка на работающий портал
     * предназначен для получения свойств,
     * блока данных, зайлов-свойств WebPortal...
     */
    private WebPortal wp;

    /** Ссылка на базу данных, с которой
     * работает приложение.
     */
    private VcmWorkDS bp;

    /** Свойства СКРИПТА, который используется
     * для получания и обновления портальных данных.
     */
    private Properties prop;

    /** Полный список задач. */
    private Vector spTask;

    /** Полный список свойств задач. */
    private Vector spPropertyTask;

    /** Список привязанных свойств к задачам.
     * Связь задачи и свойства, здесь связываются
     * задача и свойство.
     */
    private Vector taskIncludeProp;

    /** Список ролей. */
    private Vector spRoles;
    /** Полный список свойств ролей. */
    private Vector spPropertyRole;
    /** Список привязанных свойств к ролям.
     * Связь роли и свойства, здесь связываются
     * роль и свойство.
     */
    private Vector roleIncludeProp;

    /** Список групп. */
    private Vector spGroups;
    /** Полный список свойств групп. */
    private Vector spPropertyGroup;
    /** Список привязанных свойств к групп.
     * Связь группы и свойства, здесь связываются
     * группа и свойство.
     */
    private Vector groupIncludeProp;

    /** Список задач-ролей.
     * Привязка роли к задаче.
     */
    private Vector taskIncludeRoles;

    /** Список групп-ролей.
     * Привязка роли к группе.
     */
    private Vector groupIncludeRoles;



    /** Список групп включая пользователей.
     * Привязка пользователей к группам.
     */
    private Vector userIncludeGroup;

    /** Список ролей включая пользователей.
     * Привязка пользователей к ролям.
     */
    private Vector userIncludeRoles;

    /** Полный список пользователей. */
    private Vector spUser;

    /** Суммарный список групп-Задач-Ролей пользователей.
     * В этой таблице собраны все пользователи,
     * которые включены во все группы, и там дополнительно
     * задано ключи-ролей и ключи-задач.
     * Эта таблица собирается в результате обработки
     * таблицы {@link #userIncludeGroup пользователи-в-группах}
     * таблицы {@link #groupIncludeRoles группы-в-ролях},
     * таблицы {@link #taskIncludeRoles задача-в-роли},
     * посредством SQL запроса из свойства
     * {@link #USER_GRUOP_TASK_ROLE}.
     */
    private Vector userGroupTaskRole;

    Log log;

    /**
     * Converts table cells to int with a caller-given default. selectUserGroupTaskRole uses -1 for
     * it.
     */
    Parameter param = new Parameter();


    public PortalData( WebPortal wp, VcmWorkDS bp ) {
        this.wp = wp;
        this.bp = bp;
        // prop may stay null here. Each refresh method checks it and returns false instead of
        // loading.
        prop = wp.getFileProperties( PROP_PORTAL_DATA );

        AccessToService ats = new AccessToService();
        log = ats.getLog( wp );
    }



    /**
     * Loads every table in a fixed order and stops at the first failure. Tables loaded by earlier
     * steps keep the new data. Later ones keep their previous contents, which are null on the
     * first load. Returns false if the script properties could not be obtained.
     */
    public boolean loadData() {
        System.out.println("\n L O A D  D A T A\n");
        if( prop == null ) {
            String out = getClass().getName() +
                ".loadData(): Error get file properties, from WebPortal" +
                " property = \""+ PROP_PORTAL_DATA +"\"";
            log.fatal( out );
            log.debug( out );
            return  false;
        }

        // userGroupTaskRole is built by its own SQL query and not from these vectors, so each step
        // depends only on prop and the database.
        boolean error = ! refreshDataTask();
        if( error )
            return  false;

        error = ! refreshDataRole();
        if( error )
            return  false;

        error = ! refreshDataGroup();
        if( error )
            return  false;

        error = ! refreshDataIncludeRoles();
        if( error )
            return  false;

        error = ! refreshDataUsers();
        if( error )
            return  false;

        return  true;
    }


    /**
     * Runs the SQL query stored under nameProperty in prop. Returns null if the property is absent
     * or the query fails, and every caller treats null as a failed load.
     */
    private Vector getRecords(Properties prop, String nameProperty) {
        String sql = prop.getString( nameProperty );
        if( sql == null ) {
            String out = getClass().getName() +
                ".loadData(): Error get property \""+ nameProperty +
                "\", from file properties  \""+
                prop.getNameFile() +"\"";
            log.fatal( out );
            log.debug( out );
            return  null;
        }
        CachedRowSet crs = new CachedRowSet();
        crs.setSQL(sql);
        if( bp.executeQuery(crs) && ! crs.isError() ) {
log.debug( "nameProperty="+ '"'+ nameProperty +'"'+" load "+ crs.size() +" records" );
            CachedRowSet_ crs_ = new CachedRowSet_();
            return crs_.getRecords( crs );
        }
        else {
            String out = getClass().getName() +
                ".loadData(): Error load data \""+ nameProperty +"\"";
            log.debug( out );
            log.debug( crs.getSQLAndParameters() );
            log.debug( crs.getException() );
            log.fatal( out );
            log.fatal( crs.getSQLAndParameters() );
            log.fatal( crs.getException() );
// The failure is also written to the log obtained for the database service, so it appears there as
// well as in the portal log.
AccessToService ats = new AccessToService();
Log log = ats.getLog( bp );
log.debug( crs.getException() );
log.error( crs.getException() );
            return  null;
        }
    }


    public boolean refreshDataTask() {
        if( prop == null ) {
            String out = getClass().getName() +
                ".refreshDataTask(): Error get file properties, from WebPortal" +
                " property = \""+ PROP_PORTAL_DATA +"\"";
            log.fatal( out );
            log.debug( out );
            return  false;
        }
        spTask = getRecords( prop, SQL_SP_TASKS );
        if( spTask == null )
            return  false;

        spPropertyTask = getRecords( prop, SQL_SP_PROPERTY_TASK );
        if( spPropertyTask == null )
            return  false;

        taskIncludeProp = getRecords( prop, SQL_TASK_INCLUDE_PROP );
        if( taskIncludeProp == null )
            return  false;

        // Column numbers are read only after all three queries succeed. After a failed refresh
        // they keep their earlier values.
        FIELD_TASK_ID = prop.getInteger( SPTASK_FIELD_IDTASK, -1 );
        FIELD_TASK_NAME = prop.getInteger( SPTASK_FIELD_NMTASK, -1 );
        FIELD_TASK_DESCRIPTION = prop.getInteger( SPTASK_FIELD_DSTASK, -1 );

        FIELD_TASK_INCLUDE_PROP_ID_TASK = prop.getInteger( TASKINCLUDEPROP_FIELD_IDTASK, -1 );
        FIELD_TASK_INCLUDE_PROP_ID_PROPERTY_TASK = prop.getInteger( TASKINCLUDEPROP_FIELD_IDPROPERTYTASK, -1 );

        return  true;
    }


    public boolean refreshDataRole() {
        if( prop == null ) {
            String out = getClass().getName() +
                ".refreshDataTask(): Error get file properties, from WebPortal" +
                " property = \""+ PROP_PORTAL_DATA +"\"";
            log.fatal( out );
            log.debug( out );
            return  false;
        }
        spRoles = getRecords( prop, SQL_SP_ROLES );
        if( spRoles == null )
            return  false;

        spPropertyRole = getRecords( prop, SQL_SP_PROPERTY_ROLE );
        if( spPropertyRole == null )
            return  false;

        roleIncludeProp = getRecords( prop, SQL_ROLE_INCLUDE_PROP );
        if( roleIncludeProp == null )
            return  false;

        return  true;
    }


    public boolean refreshDataGroup() {
        if( prop == null ) {
            String out = getClass().getName() +
                ".refreshDataTask(): Error get file properties, from WebPortal" +
                " property = \""+ PROP_PORTAL_DATA +"\"";
            log.fatal( out );
            log.debug( out );
            return  false;
        }
        spGroups = getRecords( prop, SQL_SP_GROUPS );
        if( spGroups == null )
            return  false;

        spPropertyGroup = getRecords( prop, SQL_SP_PROPERTY_GROUP );
        if( spPropertyGroup == null )
            return  false;

        groupIncludeProp = getRecords( prop, SQL_GROUP_INCLUDE_PROP );
        if( groupIncludeProp == null )
            return  false;

        return  true;
    }


    public boolean refreshDataIncludeRoles() {
        if( prop == null ) {
            String out = getClass().getName() +
                ".refreshDataTask(): Error get file properties, from WebPortal" +
                " property = \""+ PROP_PORTAL_DATA +"\"";
            log.fatal( out );
            log.debug( out );
            return  false;
        }
        taskIncludeRoles = getRecords( prop, SQL_TASK_INCLUDE_ROLES );
        if( taskIncludeRoles == null )
            return  false;

        groupIncludeRoles = getRecords( prop, SQL_GROUP_INCLUDE_ROLES );
        if( groupIncludeRoles == null )
            return  false;

        userIncludeGroup = getRecords( prop, SQL_USER_INCLUDE_GROUP );
        if( userIncludeGroup == null )
            return  false;

        userIncludeRoles = getRecords( prop, SQL_USER_INCLUDE_ROLES );
        if( userIncludeRoles == null )
            return  false;


        return  true;
    }


    public boolean refreshDataUsers() {
        if( prop == null ) {
            // This log comes from wp, the same source the constructor uses for the field log.
            AccessToService ats = new AccessToService();
            Log log = ats.getLog( wp );

            String out = getClass().getName() +
                ".refreshDataTask(): Error get file properties, from WebPortal" +
                " property = \""+ PROP_PORTAL_DATA +"\"";
            log.fatal( out );
            log.debug( out );
            return  false;
        }
        spUser = getRecords( prop, SQL_SP_USER );
        if( spUser == null )
            return  false;

        // Column numbers for spUser are set before the second query. If the second query fails,
        // they still point into the newly loaded spUser.
        FIELD_SPUSER_IDUSER = prop.getInteger( SPUSER_FIELD_IDUSER, -1 );
        FIELD_SPUSER_FAMILY = prop.getInteger( SPUSER_FIELD_FAMILY, -1 );
        FIELD_SPUSER_NAME = prop.getInteger( SPUSER_FIELD_NAME, -1 );
        FIELD_SPUSER_MIDDLENAME = prop.getInteger( SPUSER_FIELD_MIDDLENAME, -1 );



        // Loaded last, so a failure here leaves spUser and its column numbers already refreshed.
        userGroupTaskRole = getRecords( prop, USER_GRUOP_TASK_ROLE );
        if( userGroupTaskRole == null )
            return  false;

        FIELD_UGTR_IDUSER = prop.getInteger( UGTR_FIELD_IDUSER, -1 );
        FIELD_UGTR_IDGROUP = prop.getInteger( UGTR_FIELD_IDGROUP, -1 );
        FIELD_UGTR_IDTASK = prop.getInteger( UGTR_FIELD_IDTASK, -1 );
        FIELD_UGTR_IDROLE = prop.getInteger( UGTR_FIELD_IDROLE, -1 );


        return  true;
    }




    /**
     * Valid only after refreshDataTask has set spTask.
     */
    public int getTaskCount() {
        return  spTask.size();
    }

    /** Находит запись-вектор, где в искомом поле(colomn)
     * записи хранится
     * определенное значение.
     */
    private Vector findRecord(Vector v, int numberField, Object valueField) {
        Vector result;
        Object o;

        if( v == null || valueField == null || numberField < 1 ) {
            String out = getClass().getName() +
                ".findRecord: Error! "+
                "v="+ v + ", valueField="+ valueField +
                ", numberField="+ numberField;
            log.debug( out );
            log.error( out );
            return null;
        }
        for( int i=0; i<v.size(); i++ ) {
            result = (Vector) v.get( i );
            if( result == null ) {
                String out = getClass().getName() +
                    ".findRecord: Error! "+
                    "v="+ v + ", valueField="+ valueField +
                    ", numberField="+ numberField +
                    ", result=NULL";
                log.debug( out );
                log.error( out );
                return null;
            }
            o = result.get( numberField-1 );
            if( o == null ) {
                String out = getClass().getName() +
                    ".findRecord: Error! "+
                    "v="+ v + ", valueField="+ valueField +
                    ", numberField="+ numberField +
                    ", result="+ result + ", o=NULL";
                log.debug( out );
                log.error( out );
                return null;
            }
            if( o.equals(valueField) ) {
                return result;
            }
        }
        return  null;
    }


    /** Находит запись-вектор, где в искомом поле(colomn)
     * записи хранится
     * определенные значения.
     */
    private Vector findRecord(Vector v, int numberField1, Object valueField1, int numberField2, Object valueField2) {
        Vector result;
        Object o1, o2;

        if( v == null || valueField1 == null || numberField1 < 1 ||
            valueField2 == null || numberField2 < 1 ) {
            String out = getClass().getName() +
                ".findRecord: Error! "+
                "v="+ v + ", valueField1="+ valueField1 +
                ", numberField1="+ numberField1 +
                ", valueField2="+ valueField2 +
                ", numberField2="+ numberField2;
            log.debug( out );
            log.error( out );
            return null;
        }
        for( int i=0; i<v.size(); i++ ) {
            result = (Vector) v.get( i );
            if( result == null ) {
                String out = getClass().getName() +
                    ".findRecord: Error! "+
                    "v="+ v + ", valueField1="+ valueField1 +
                    ", numberField1="+ numberField1 +
                    ", valueField2="+ valueField2 +
                    ", numberField2="+ numberField2 +
                    ", result=NULL";
                log.debug( out );
                log.error( out );
                return null;
            }
            o1 = result.get( numberField1-1 );
            o2 = result.get( numberField2-1 );
            if( o1 == null || o2 == null ) {
                String out = getClass().getName() +
                    ".findRecord: Error! "+
                    "v="+ v + ", valueField1="+ valueField1 +
                    ", numberField1="+ numberField1 +
                    ", valueField2="+ valueField2 +
                    ", numberField2="+ numberField2 +
                    ", result="+ result +
                    ", o1="+ o1 + ", o2="+ o2;
                log.debug( out );
                log.error( out );
                return null;
            }
            if( o1.equals(valueField1) && o2.equals(valueField2) ) {
                return result;
            }
        }
        return  null;
    }


    public String getTaskName(int task) {
        // The position is turned into a task ID first, and the record is then found by that ID.
        // Null is returned if the record is missing or the name column is not configured.
        Vector record = findRecord( spTask, FIELD_TASK_ID, new Integer(getIdTask(task)) );
        if( record == null )
            return null;

        if( FIELD_TASK_NAME < 1 || FIELD_TASK_NAME > record.size() )
            return null;

        return  (String) record.get(FIELD_TASK_NAME-1);
    }


    public String getTaskDescription(int task) {
        return getTaskDescription( task, null );
    }


    public String getTaskDescription(int task, String defaultValue) {
        Vector record = findRecord( spTask, FIELD_TASK_ID, new Integer(getIdTask(task)) );
        if( record == null )
            return defaultValue;

        if( FIELD_TASK_DESCRIPTION < 1 || FIELD_TASK_DESCRIPTION > record.size() ) {
            return defaultValue;
        }
        String result = (String) record.get(FIELD_TASK_DESCRIPTION-1);
        // An empty description counts as absent and gives defaultValue.
        if( result == null || result.length() == 0)
            return defaultValue;

        return  result;
    }

    /** Включена задача отображения на главной странице.
     */
    public boolean isListMainPage(int task) {
        // The ID of the "show on main page" task property comes from the portal settings, not the
        // script file, with 0 as the default. The task is on the main page when taskIncludeProp
        // links its ID to that property ID.
        int idProperty = wp.getPropertyInt( PORTAL_TASK_PROPERTY_ENABLE_MAIN_PAGE, 0 );
        if( findRecord( taskIncludeProp,
            FIELD_TASK_INCLUDE_PROP_ID_TASK,
            new Integer(getIdTask(task)), FIELD_TASK_INCLUDE_PROP_ID_PROPERTY_TASK,
            new Integer(idProperty)
        ) != null ) {
            return true;
        }
        return false;
     }





    /** Ищет пользователей по одному из заданных ключей.
     * Если задан ключ -1, то значит любое значение и при
     * поиск оно не участвует.
     * Для таблицы собраннных данных, в которой
     * содержится состояние прав-ролей-групп, задач и пользователей,
     * проверяет по сбунку ключей (идентификаторов)
     * является ли пользователь привязанным к задаче,
     * к роли и к группе.
     * При этом можно не задавать определенное значение
     * идентификатора группы, задачи, роли, пользователя
     * путем установки значения в -1.
     * <p>Вызов метода <b>selectUserGroupTaskRole(-1, -1, 3, 7)</b>
     * возвращает
     * любой идентификатор пользователя,
     * любую группу в которой находится только пользователь,
     * только для 3-ей задачи, при этом только в 7 -ой роли.
     *
     */
    private Vector selectUserGroupTaskRole(int idUser, int idGroup, int idTask, int idRole) {
        Vector result = new Vector();
        Vector record = new Vector();
        if( userGroupTaskRole == null )
            return  result;

        int tmpIdUser=-1, tmpIdGroup=-1, tmpIdTask=-1, tmpIdRole=-1;
        Enumeration e = userGroupTaskRole.elements();
        while( e.hasMoreElements() ) {
            record = (Vector) e.nextElement();
            if( idUser != -1 ) {
                if( FIELD_UGTR_IDUSER > 0 ) {
                    if( FIELD_UGTR_IDUSER-1 < record.size() ) {
                        tmpIdUser = param.getInteger(
                            record.get( FIELD_UGTR_IDUSER-1 ), -1
                        );
                    }
                }
            }
            if( idGroup != -1 ) {
                if( FIELD_UGTR_IDGROUP > 0 ) {
                    if( FIELD_UGTR_IDGROUP-1 < record.size() ) {
                        tmpIdGroup = param.getInteger(
                            record.get( FIELD_UGTR_IDGROUP-1 ), -1
                        );
                    }
                }
            }
            if( idTask != -1 ) {
                if( FIELD_UGTR_IDTASK > 0 ) {
                    if( FIELD_UGTR_IDTASK-1 < record.size() ) {
                        tmpIdTask = param.getInteger(
                            record.get( FIELD_UGTR_IDTASK-1 ), -1
                        );
                    }
                }
            }
            if( idRole != -1 ) {
                if( FIELD_UGTR_IDROLE > 0 ) {
                    if( FIELD_UGTR_IDROLE-1 < record.size() ) {
                        tmpIdRole = param.getInteger(
                            record.get( FIELD_UGTR_IDROLE-1 ), -1
                        );
                    }
                }
            }

            if( ( idUser == -1 || idUser == tmpIdUser ) &&
                ( idGroup == -1 || idGroup == tmpIdGroup ) &&
                ( idTask == -1 || idTask == tmpIdTask ) &&
                ( idRole == -1 || idRole == tmpIdRole )
            ) {
                result.add( record );
            }
        }
        return  result;
    }


    /**
     * With no default given, a missing record or unconfigured column gives null.
     */
    private String getFieldString(Vector v, int fieldId, int value, int field2) {
        return getFieldString( v, fieldId, value, field2, null );
    }

    /**
     * Looks up the record whose column fieldId equals value and returns its column fieldId2 (both
     * 1-based). The cell is returned as is, so a null cell gives null rather than defaultValue.
     */
    private String getFieldString(Vector v, int fieldId, int value, int fieldId2, String defaultValue) {
        Vector record = findRecord( v, fieldId, new Integer(value) );
        if( record == null )
            return defaultValue;

        if( fieldId2 <= 0 ||  fieldId2 > record.size() ) {
            return defaultValue;
        }
        String result = (String) record.get( fieldId2-1 );
        return  result;
    }



    private int getFieldInteger(Vector v, int fieldId, int value, int field2) {
        return getFieldInteger( v, fieldId, value, field2, -1 );
    }

    /**
     * Same as getFieldString, but the target cell is cast to Integer, and a null cell gives
     * defaultValue.
     */
    private int getFieldInteger(Vector v, int fieldId, int value, int fieldId2, int defaultValue) {
        Vector record = findRecord( v, fieldId, new Integer(value) );
        if( record == null )
            return defaultValue;

        if( fieldId2 <= 0 ||  fieldId2 > record.size() ) {
            return defaultValue;
        }
        Integer tmpI = (Integer) record.get( fieldId2-1 );
        if( tmpI == null )
            return defaultValue;

        return  tmpI.intValue();
    }


    /**
     * "-= n/a =-" is returned when the user ID is not in spUser or the family column is not
     * configured.
     */
    public String getFamilyUser(int idUser) {
        return getFieldString( spUser, FIELD_SPUSER_IDUSER, idUser, FIELD_SPUSER_FAMILY, "-= n/a =-" );
    }


    public String getNameUser(int idUser) {
        return getFieldString( spUser, FIELD_SPUSER_IDUSER, idUser, FIELD_SPUSER_NAME, "-= n/a =-" );
    }


    public String getMiddleNameUser(int idUser) {
        return getFieldString( spUser, FIELD_SPUSER_IDUSER, idUser, FIELD_SPUSER_MIDDLENAME, "-= n/a =-" );
    }



    /**
     * Counts rows of userGroupTaskRole for this task in the admin role. Gives 0 when the task
     * position yields no ID.
     */
    public int countAdminUserTask( int task ) {
        int idTask = getIdTask( task );
        if( idTask == -1 ) return 0;
        Vector tmp = selectUserGroupTaskRole(  -1, -1,
            idTask, wp.getPropertyInt(PORTAL_USER_ROLE_ADMIN, -2)
        );
        return  tmp.size();
    }

    /**
     * Узнаем ИД пользователей привызанных к
     * определеннной задаче с ролью администратора.
     */
    public int getAdminIdUserTask( int task, int numberUser ) {
        int idTask;
        int result = -1;

        idTask = getIdTask( task );
        if( idTask == -1 ) {
            return  result;
        }

        Vector tmp = selectUserGroupTaskRole(  -1, -1,
            idTask, wp.getPropertyInt( PORTAL_USER_ROLE_ADMIN, -2)
        );
        Vector record;
        int i = 0;
        Enumeration e = tmp.elements();
        while( e.hasMoreElements() ) {
            record = (Vector) e.nextElement();
            if( i == numberUser ) {
                if( FIELD_UGTR_IDUSER > 0 ) {
                    Integer tmpI = (Integer) record.get( FIELD_UGTR_IDUSER-1 );
                    result = tmpI.intValue();
                }
            }
            i ++;
        }
        return  result;
    }




    /**
     * Same as countAdminUserTask, but for the main role from the portal settings, again defaulting
     * to -2 so an unset role is not a wildcard.
     */
    public int countMainUserTask( int task ) {
        int idTask = getIdTask( task );
        if( idTask == -1 ) return 0;
        Vector tmp = selectUserGroupTaskRole(  -1, -1,
            idTask, wp.getPropertyInt( PORTAL_USER_ROLE_MAIN, -2 )
        );
        return  tmp.size();
    }



    /**
     * Узнаем ИД пользователей привызанных к
     * определеннной главной задаче.
     */
    public int getMainIdUserTask( int task, int numberUser ) {
        int idTask;
        int result = -1;

        idTask = getIdTask( task );
        if( idTask == -1 ) {
            return  result;
        }

        Vector tmp = selectUserGroupTaskRole(  -1, -1,
            idTask, wp.getPropertyInt( PORTAL_USER_ROLE_MAIN, -2)
        );
        Vector record;
        int i = 0;
        Enumeration e = tmp.elements();
        while( e.hasMoreElements() ) {
            record = (Vector) e.nextElement();
            if( i == numberUser ) {
                if( FIELD_UGTR_IDUSER > 0 ) {
                    Integer tmpI = (Integer) record.get( FIELD_UGTR_IDUSER-1 );
                    result = tmpI.intValue();
                }
            }
            i ++;
        }
        return  result;
    }




    /**
     * task is a zero-based position in spTask, not a task ID. The result is the ID from the column
     * FIELD_TASK_ID. It is -1 when that column is not configured, is out of range, or holds null.
     * spTask must already be loaded.
     */
    private int getIdTask( int task ) {
        Vector record = (Vector) spTask.get(task);
        if( record != null ) {
            if( FIELD_TASK_ID > 0 ) {
                if( FIELD_TASK_ID-1 < record.size() ) {
                    Integer tmpI = (Integer) record.get( FIELD_TASK_ID-1 );
                    if( tmpI != null )
                        return  tmpI.intValue();
                }
            }
        }
        return -1;
    }



}
