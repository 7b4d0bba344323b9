/*
 * Runs SQL functions later. scheduleFunction captures the current values of a call's
 * future-sensitive subexpressions and stores a FutureFunctionCaller under an allocated id. It then
 * sets a one-shot delay that calls execute with that id. Timer events received by the consumer set
 * up in init reach execute too, through their FutureId. execute runs the stored caller, then
 * removes its entry and frees the id. init must run first, because execute passes store to each
 * caller.
 */
package com.alvitra.ds.future;

import com.alvitra.Trace;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.parser.expression.Expression;
import com.alvitra.ds.parser.expression.ExpressionFutureFunctionParam;
import com.alvitra.ds.schema.DataspaceSchema;
import com.alvitra.ds.schema.procedure.FunctionSQLInvoked;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.types.IntervalSecondData;
import com.alvitra.lib.numalloc.IntNumberAllocator;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.sdo.event.MapEvent;
import com.alvitra.sdo.excp.FabricEventException;
import com.alvitra.sef.EventAsyncConsumer;
import com.alvitra.sef.FabricEventListener;
import com.alvitra.sef.enums.EventScope;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** This class serves as capture/dispatch for all DataspaceFutureFunctions */
public class FutureFunctionManager implements FabricEventListener
{
    /**
     * Holds each scheduled call from scheduling until it is run, keyed by allocator id. It is a
     * concurrent map because every schedule gets its own scheduler thread, which reads and removes
     * entries.
     */
    Map<Integer, FutureFunctionCaller> futures   = new ConcurrentHashMap<Integer, FutureFunctionCaller>();

    DataspaceStore             store             = null;
    EventAsyncConsumer         consumer          = null;
    DataspaceSchema            sysSchema         = null;

    IntNumberAllocator         callerIdAllocator = new IntNumberAllocator();

    public void init(DataspaceStore store, DataspaceSchema schema)
    {
        try {
            this.store = store;
            this.sysSchema = schema;
            // Receives only timer events of group 'DataspaceFutureFunctions' in state EXPIRED;
            // onEvent reads a FutureId from each one.
            consumer = schema.createEventAsyncConsumer("FutureFunctionsTimer", 
                                                       this, 
                                                       "event.Timer",
                                                       "timerGroup = 'DataspaceFutureFunctions' and timerState = 'EXPIRED'",
                                                       EventScope.OBSERVABLE,
                                                       false);
            consumer.start();

        } catch (Exception error) {
            Trace.logError(this, "Unable to init consumer for future functions.");
        }
    }

    public void open()
    {
    }

    public void close()
    {
        if(consumer != null) {
            consumer.close();
            consumer = null;
        }
    }

    /**
     * Returns false and schedules nothing when the interval is not IntervalSecondData or when any
     * step throws.
     */
    public boolean scheduleFunction(Session session, Expression function, Expression interval)
    {
        Object intervalValue = interval.getValue(session);
        if(intervalValue instanceof IntervalSecondData)
        {
            try
            {
                Integer callerId = callerIdAllocator.getNumber();

                IntervalSecondData intervalSeconds = (IntervalSecondData)intervalValue;

                ArrayList<Object> funcParams = new ArrayList<Object>();
                // Walks the call's argument tree and evaluates future-sensitive parts now, in this
                // session. It rewrites function.nodes in place, replacing those parts with
                // parameter nodes that hold their list positions.
                checkExpression(session, function.nodes, funcParams);

                FutureFunctionCaller caller = new FutureFunctionCaller(callerId, 
                                                                       (FunctionSQLInvoked)function, 
                                                                       funcParams, 
                                                                       session.getCurrentDataspaceName());               
                futures.put(callerId, caller);

                ScheduledExecutorService scheduler  = Executors.newSingleThreadScheduledExecutor();
                // Uses the interval's getSeconds value as the delay; for 90 seconds,
                // execute(callerId) runs about 90 seconds later on this executor's thread.
                scheduler.schedule( () -> execute(callerId), 
                                    intervalSeconds.getSeconds(), 
                                    TimeUnit.SECONDS);
                // The delayed task still runs after shutdown; the thread ends once it has run.
                scheduler.shutdown();
                return true;
                
             } catch(Exception error) {
                Trace.logError(this, "Unable to schedule function for future execution. " + error.getMessage());
            }
        }

        return false;
    }

    /**
     * Visits depth-first, left to right, assigning positions in visit order. For f(a, g(b)), where
     * a and b are future-sensitive and g is not, a becomes parameter 0 and b, reached through g,
     * becomes parameter 1. A node wrapped earlier only adds its wrapped value again, and null
     * entries are skipped.
     */
    private void checkExpression(Session session, Expression[] exprs, ArrayList<Object> futureParams)
    {
        for(int i=0;i<exprs.length;i++)
        {
            if(exprs[i] instanceof ExpressionFutureFunctionParam && exprs[i].nodes !=null && exprs[i].nodes.length > 0)
            {
                // already replaced: take the value of the wrapped expression
                futureParams.add(exprs[i].nodes[0].getValue(session));
            }
            else if(exprs[i] != null && exprs[i].isFutureFunctionSensitive())
            {
                // we are replacing the "future function sensitive" expression with the
                // version that will get parameters at run time.
                Expression temp = exprs[i];
                // The index is the list size before the add, so it equals the position the
                // captured value lands in.
                exprs[i] = new ExpressionFutureFunctionParam(temp, futureParams.size());
                futureParams.add(temp.getValue(session));

            } 
            else if(exprs[i] != null && exprs[i].nodes!=null)
            {
                checkExpression(session, exprs[i].nodes, futureParams);
            }
        }
    }

    @Override
    public void onEvent(ImmutableEventDatagram event) throws FabricEventException
    {
        try
        {
            // An event that is not a MapEvent fails this cast and ends in the catch below.
            int futureId = ((MapEvent)event).getInt("FutureId");
            execute(futureId);
        }
        catch(Exception error)
        {
            Trace.logError(this, "Future function execution failed. " + error.getMessage());
        }
    }

    /**
     * The entry is removed after the run, whether the run succeeded or threw. remove(key, value)
     * removes it, and frees the id, only while the id still maps to this caller. A later trigger
     * for the same id then finds no entry and returns.
     */
    private void execute(int futureId)
    {
        // execute the function
        FutureFunctionCaller function = futures.get(futureId);
        if(function == null)
            return;
        try {
            function.execute(store);
        } catch(Exception error) {
            Trace.logError(this, "Future function execution failed. " + error.getMessage());
        } finally {
            // cleanup
            if(futures.remove(futureId, function))
                callerIdAllocator.releaseNumber(futureId);
        }
    }

}
