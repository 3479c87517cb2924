/*
 * Acts as the client side of a remote logging bean: each call is forwarded either directly to a
 * servant in the same ORB or across the wire as a CORBA request. Every method follows the same
 * pattern. If Util.isLocal reports a colocated servant, arguments and results are copied with
 * Util.copyObject(s), and the servant is called between _servant_preinvoke and
 * _servant_postinvoke. Otherwise the arguments are marshalled into a request stream, sent with
 * _invoke, and the reply is unmarshalled. CORBA system exceptions become RemoteExceptions, a
 * RemarshalException makes the method call itself again, and Class objects needed for marshalling
 * are loaded once and cached in static fields.
 */
package com.nokia.flexi.logging.ejb;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Extends Stub to get the ORB request, reply and servant hooks, and implements Logging; the
 * EJBObject methods below are served by the same remote object.
 */
public class _Logging_Stub extends Stub implements com.nokia.flexi.logging.ejb.Logging
{

    /**
     * Returns the repository ids of the remote interfaces this stub supports, which the ORB uses
     * to identify the type of the object reference.
     */
    public String[] _ids()
    { return _type_ids; }

    /**
     * The Logging id comes first as the most-derived type, followed by EJBObject, whose operations
     * this stub also forwards.
     */
    private static final String[] _type_ids = {
        "RMI:com.nokia.flexi.logging.ejb.Logging:0000000000000000", 
        "RMI:javax.ejb.EJBObject:0000000000000000"
    };

    public void doLogging(java.util.logging.Level level, java.lang.String message)
        throws java.rmi.RemoteException
    {
        // True when the target servant lives in this ORB, allowing a direct call without
        // marshalling.
        if(Util.isLocal(this))
        {
            // The operation name carries the parameter types because doLogging is overloaded; it
            // matches the name used for the remote request below.
            ServantObject _so = _servant_preinvoke("doLogging__java_util_logging_Level__CORBA_WStringValue", loggingClass == null ? (loggingClass = loadClass("com.nokia.flexi.logging.ejb.Logging")) : loggingClass);
            // A null servant means a local call is not possible right now; calling the method
            // again re-runs the isLocal check and can fall through to the remote path.
            if(_so == null)
            {
                doLogging(level, message);
                return;
            }
            try
            {
                Level levelCopy = null;
                String messageCopy = null;
                // Both arguments are copied in one call, so the servant gets by-value copies, as
                // it would over the wire, and cannot change the caller's objects.
                Object copies[] = Util.copyObjects(new Object[] {
                    level, message
                }, _orb());
                levelCopy = (Level)copies[0];
                messageCopy = (String)copies[1];
                ((Logging)_so.servant).doLogging(levelCopy, messageCopy);
            }

            catch(Throwable throwable)
            {
                // The exception is copied so the caller does not share the servant's instance,
                // then wrapException converts it to the form a remote caller would receive.
                Throwable copy = (Throwable)Util.copyObject(throwable, _orb());
                throw Util.wrapException(copy);
            }
            finally
            {
                // Runs after success and after an exception alike, pairing every successful
                // _servant_preinvoke with its release.
                _servant_postinvoke(_so);
            }
            return;
        }
        try
        {
            org.omg.CORBA_2_3.portable.InputStream inputstream = null;
            org.omg.CORBA.portable.ApplicationException applicationexception;
            try
            {
                // The true flag asks the ORB for a reply, so _invoke waits and reports server
                // errors even though doLogging returns nothing.
                OutputStream _os = (OutputStream)_request("doLogging__java_util_logging_Level__CORBA_WStringValue", true);
                // Values are written in parameter order with their declared classes; the server
                // reads them in the same order, so swapping these two lines would misdeliver the
                // arguments.
                _os.write_value(level, levelClass == null ? (levelClass = loadClass("java.util.logging.Level")) : levelClass);
                _os.write_value(message, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                // Sends the request and waits for the reply; the returned reply stream is not kept
                // because a void call has nothing to read.
                _invoke(_os);
                return;
            }

            catch(ApplicationException _ex)
            {
                applicationexception = _ex;
                inputstream = (org.omg.CORBA_2_3.portable.InputStream)applicationexception.getInputStream();
                // A user-exception reply starts with its repository id; doLogging declares no
                // application exceptions, so every id ends up as an UnexpectedException.
                String id = inputstream.read_string();
                throw new java.rmi.UnexpectedException(id);
            }
            // The ORB asked for the request to be sent again; retried below
            catch(RemarshalException _rx) { }
            finally
            {
                // inputstream is set only on the application-exception path; on the normal path
                // null is passed here.
                _releaseReply(inputstream);
            }
            doLogging(level, message);
        }

        catch(SystemException systemexception)
        {
            // Maps CORBA system exceptions, such as communication failures, to a RemoteException
            // subclass, which is what the interface declares.
            throw Util.mapSystemException(systemexception);
        }
    }

    public void doLogging(LogRecord record)
        throws java.rmi.RemoteException
    {
        if(Util.isLocal(this))
        {
            ServantObject _so = _servant_preinvoke("doLogging__java_util_logging_LogRecord", loggingClass == null ? (loggingClass = loadClass("com.nokia.flexi.logging.ejb.Logging")) : loggingClass);
            if(_so == null)
            {
                doLogging(record);
                return;
            }
            try
            {
                LogRecord recordCopy = null;
                // The record is copied before the servant sees it, keeping by-value semantics for
                // the local call just as for the two-argument overload.
                recordCopy = (LogRecord)Util.copyObject(record, _orb());
                ((Logging)_so.servant).doLogging(recordCopy);
            }

            catch(Throwable throwable)
            {
                Throwable copy = (Throwable)Util.copyObject(throwable, _orb());
                throw Util.wrapException(copy);
            }
            finally
            {
                _servant_postinvoke(_so);
            }
            return;
        }
        try
        {
            org.omg.CORBA_2_3.portable.InputStream inputstream = null;
            org.omg.CORBA.portable.ApplicationException applicationexception;
            try
            {
                // Differs from the other overload's operation name only by its parameter suffix,
                // which is how the two doLogging operations are told apart.
                OutputStream _os = (OutputStream)_request("doLogging__java_util_logging_LogRecord", true);
                _os.write_value(record, logRecordClass == null ? (logRecordClass = loadClass("java.util.logging.LogRecord")) : logRecordClass);
                _invoke(_os);
                return;
            }

            catch(ApplicationException _ex)
            {
                applicationexception = _ex;
                inputstream = (org.omg.CORBA_2_3.portable.InputStream)applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new java.rmi.UnexpectedException(id);
            }
            catch(RemarshalException _rx) { }
            finally
            {
                _releaseReply(inputstream);
            }
            // Reached only after a RemarshalException; each retry is a new recursive call, with no
            // cap on how many times it repeats.
            doLogging(record);
        }

        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public EJBHome getEJBHome()
        throws java.rmi.RemoteException
    {
        if(Util.isLocal(this))
        {
            // EJBObject operations are matched against the EJBObject class rather than Logging,
            // since that is where they are declared.
            ServantObject _so = _servant_preinvoke("_get_EJBHome", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
            if(_so == null)
                return getEJBHome();
            try
            {
                EJBHome ejbhome = ((EJBObject)_so.servant).getEJBHome();
                // The home reference is copied on the way out, as results of local calls are,
                // rather than handed over as the servant's own object.
                return (EJBHome)Util.copyObject(ejbhome, _orb());
            }

            catch(Throwable throwable)
            {
                Throwable copy = (Throwable)Util.copyObject(throwable, _orb());
                throw Util.wrapException(copy);
            }
            finally
            {
                _servant_postinvoke(_so);
            }
        }
        try
        {
            InputStream inputstream = null;
            org.omg.CORBA.portable.ApplicationException applicationexception;
            try
            {
                org.omg.CORBA.portable.OutputStream _os = _request("_get_EJBHome", true);
                inputstream = _invoke(_os);
                // Read as a CORBA object reference; the loaded EJBHome class tells the ORB which
                // stub type to return.
                EJBHome home = (EJBHome)inputstream.read_Object(ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
                return home;
            }

            catch(ApplicationException _ex)
            {
                applicationexception = _ex;
                inputstream = applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new java.rmi.UnexpectedException(id);
            }
            catch(RemarshalException _rx) { }
            finally
            {
                _releaseReply(inputstream);
            }
            // Reached only after a RemarshalException; the recursive call returns the home
            // obtained from the resent request.
            return getEJBHome();
        }

        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public Handle getHandle()
        throws java.rmi.RemoteException
    {
        if(Util.isLocal(this))
        {
            ServantObject _so = _servant_preinvoke("_get_handle", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
            if(_so == null)
                return getHandle();
            try
            {
                Handle handle = ((EJBObject)_so.servant).getHandle();
                return (Handle)Util.copyObject(handle, _orb());
            }

            catch(Throwable throwable)
            {
                Throwable copy = (Throwable)Util.copyObject(throwable, _orb());
                throw Util.wrapException(copy);
            }
            finally
            {
                _servant_postinvoke(_so);
            }
        }
        try
        {
            org.omg.CORBA_2_3.portable.InputStream inputstream = null;
            org.omg.CORBA.portable.ApplicationException applicationexception;
            try
            {
                org.omg.CORBA.portable.OutputStream _os = _request("_get_handle", true);
                inputstream = (org.omg.CORBA_2_3.portable.InputStream)_invoke(_os);
                // Handle is read as an abstract interface, which can arrive either as an object
                // reference or as a serialized value.
                Handle handle = (Handle)inputstream.read_abstract_interface(handleClass != null ? handleClass : (handleClass = loadClass("javax.ejb.Handle")));
                return handle;
            }

            catch(ApplicationException _ex)
            {
                applicationexception = _ex;
                inputstream = (org.omg.CORBA_2_3.portable.InputStream)applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new java.rmi.UnexpectedException(id);
            }
            catch(RemarshalException _rx) { }
            finally
            {
                _releaseReply(inputstream);
            }
            return getHandle();
        }

        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public Object getPrimaryKey()
        throws java.rmi.RemoteException
    {
        if(Util.isLocal(this))
        {
            ServantObject _so = _servant_preinvoke("_get_primaryKey", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
            if(_so == null)
                return getPrimaryKey();
            try
            {
                Object primaryKey = ((EJBObject)_so.servant).getPrimaryKey();
                return Util.copyObject(primaryKey, _orb());
            }

            catch(Throwable throwable)
            {
                Throwable copy = (Throwable)Util.copyObject(throwable, _orb());
                throw Util.wrapException(copy);
            }
            finally
            {
                _servant_postinvoke(_so);
            }
        }
        try
        {
            InputStream inputstream = null;
            org.omg.CORBA.portable.ApplicationException applicationexception;
            try
            {
                org.omg.CORBA.portable.OutputStream _os = _request("_get_primaryKey", true);
                inputstream = _invoke(_os);
                // The key's type is not fixed by the interface, so it is read as a CORBA any and
                // its runtime type decides what is returned.
                Object primaryKey = Util.readAny(inputstream);
                return primaryKey;
            }

            catch(ApplicationException _ex)
            {
                applicationexception = _ex;
                inputstream = applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new java.rmi.UnexpectedException(id);
            }
            catch(RemarshalException _rx) { }
            finally
            {
                _releaseReply(inputstream);
            }
            return getPrimaryKey();
        }

        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public boolean isIdentical(EJBObject other)
        throws java.rmi.RemoteException
    {
        if(Util.isLocal(this))
        {
            ServantObject _so = _servant_preinvoke("isIdentical", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
            if(_so == null)
                return isIdentical(other);
            try
            {
                EJBObject otherCopy = null;
                // other is copied before the servant compares it, in the same way that arguments
                // of the other local calls are copied.
                otherCopy = (EJBObject)Util.copyObject(other, _orb());
                boolean identical = ((EJBObject)_so.servant).isIdentical(otherCopy);
                return identical;
            }

            catch(Throwable throwable)
            {
                Throwable copy = (Throwable)Util.copyObject(throwable, _orb());
                throw Util.wrapException(copy);
            }
            finally
            {
                _servant_postinvoke(_so);
            }
        }
        try
        {
            InputStream inputstream = null;
            org.omg.CORBA.portable.ApplicationException applicationexception;
            try
            {
                org.omg.CORBA.portable.OutputStream outputstream = _request("isIdentical", true);
                // Writes other as a remote object reference rather than as a value, so the server
                // compares references.
                Util.writeRemoteObject(outputstream, other);
                inputstream = _invoke(outputstream);
                boolean identical = inputstream.read_boolean();
                return identical;
            }

            catch(ApplicationException _ex)
            {
                applicationexception = _ex;
                inputstream = applicationexception.getInputStream();
                String id = inputstream.read_string();
                throw new java.rmi.UnexpectedException(id);
            }
            catch(RemarshalException _rx) { }
            finally
            {
                _releaseReply(inputstream);
            }
            return isIdentical(other);
        }

        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    public void remove()
        throws java.rmi.RemoteException, RemoveException
    {
        if(Util.isLocal(this))
        {
            ServantObject _so = _servant_preinvoke("remove", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
            if(_so == null)
            {
                remove();
                return;
            }
            try
            {
                ((EJBObject)_so.servant).remove();
            }

            catch(Throwable throwable)
            {
                Throwable copy = (Throwable)Util.copyObject(throwable, _orb());
                // RemoveException is declared by remove, so it reaches the caller unchanged; any
                // other throwable goes through wrapException.
                if(copy instanceof RemoveException)
                    throw (RemoveException)copy;
                else
                    throw Util.wrapException(copy);
            }
            finally
            {
                _servant_postinvoke(_so);
            }
            return;
        }
        try
        {
            org.omg.CORBA_2_3.portable.InputStream inputstream = null;
            org.omg.CORBA.portable.ApplicationException applicationexception;
            try
            {
                org.omg.CORBA.portable.OutputStream _os = _request("remove", true);
                _invoke(_os);
                return;
            }

            catch(ApplicationException _ex)
            {
                applicationexception = _ex;
                inputstream = (org.omg.CORBA_2_3.portable.InputStream)applicationexception.getInputStream();
                String id = inputstream.read_string();
                // Only this repository id is unmarshalled into a RemoveException and rethrown; any
                // other id becomes an UnexpectedException.
                if(id.equals("IDL:javax/ejb/RemoveEx:1.0"))
                    throw (RemoveException)inputstream.read_value(removeExceptionClass == null ? (removeExceptionClass = loadClass("javax.ejb.RemoveException")) : removeExceptionClass);
                throw new java.rmi.UnexpectedException(id);
            }
            catch(RemarshalException _rx) { }
            finally
            {
                _releaseReply(inputstream);
            }
            remove();
        }

        catch(SystemException systemexception)
        {
            throw Util.mapSystemException(systemexception);
        }
    }

    // Resolves the classes cached in the fields below on first use
    static Class loadClass(String s)
    {
        try
        {
            // Class.forName resolves the name through this class's defining loader; callers store
            // the result in the static fields below, so a class is normally looked up only once.
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turns a missing class into an Error, because the stub methods cannot declare
            // ClassNotFoundException.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Filled by loadClass on first use and null until then; like the fields below, it is shared by
     * every instance of this stub.
     */
    static Class ejbHomeClass;
    /**
     * Used for _servant_preinvoke by getEJBHome, getHandle, getPrimaryKey, isIdentical and remove.
     */
    static Class ejbObjectClass;
    static Class removeExceptionClass;
    static Class handleClass;
    static Class logRecordClass;
    /**
     * Used for _servant_preinvoke by both doLogging overloads.
     */
    static Class loggingClass;
    /**
     * Used only to marshal the level argument of the two-argument doLogging.
     */
    static Class levelClass;
    /**
     * Used only to marshal the message argument of the two-argument doLogging.
     */
    static Class stringClass;

}
