/*
 * Holds one deferred call: the function, its parameter values captured at scheduling time and the
 * dataspace it must run in. It runs that call in a fresh system session, committing on success and
 * rolling back on failure.
 */
package com.alvitra.ds.future;

import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.NameManager;
import com.alvitra.ds.schema.procedure.FunctionSQLInvoked;
import com.alvitra.ds.session.Session;

import java.util.ArrayList;

public class FutureFunctionCaller
{
    Integer                  id = 0;
    FunctionSQLInvoked       function = null;
    ArrayList<Object>        futureParams = null;
    NameManager.ObjectName   dsName = null;

    FutureFunctionCaller(Integer id, FunctionSQLInvoked function, ArrayList<Object> params, NameManager.ObjectName dsName)
    {
        this.id = id;
        this.function = function;
        this.futureParams = params;
        this.dsName = dsName;
    }

    /** Executes the scheduled function in a system session */
    public void execute(DataspaceStore store) {
        Session systemSession = null;
        try {
            systemSession = store.getSessionManager().newSysSession();

            // Execute the function
            systemSession.setCurrentDataspaceName(dsName);
            // Hands over the values captured by FutureFunctionManager.checkExpression; its
            // replacement nodes were given their positions in this list.
            systemSession.sessionContext.futureParams = futureParams;
            function.getValue(systemSession);

            systemSession.commit(false);
        } catch (Throwable error) {
            if(systemSession != null) {
                systemSession.rollback(false);
            }
            return;
        }
        finally {
            // Closes the session on both the commit path and the rollback path, including the
            // early return.
            if(systemSession != null) {
                systemSession.close();
                systemSession = null;
            }
        }
    }
}
