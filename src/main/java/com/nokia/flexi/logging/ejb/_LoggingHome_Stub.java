/*
 * Client-side proxy for the LoggingHome remote interface over RMI-IIOP. Each home operation either
 * marshals a CORBA request to a remote servant or, when Util.isLocal reports the servant is in
 * this ORB, calls the servant directly between _servant_preinvoke and _servant_postinvoke. Remote
 * calls write arguments, invoke, read the typed result, and turn user-exception replies back into
 * the declared EJB exceptions. Local calls pass arguments, results and exceptions through
 * Util.copyObject so caller and servant keep pass-by-value semantics. Reply streams and servant
 * objects are released in finally blocks on every exit path.
 */
package com.nokia.flexi.logging.ejb;

import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Util;

public class _LoggingHome_Stub extends javax.rmi.CORBA.Stub
        implements LoggingHome {

    /**
     * Repository IDs reported through _ids(): the specific home interface first, then the EJBHome
     * base it extends, so the reference matches either type.
     */
    private final static String _type_ids[] = {
        "RMI:com.nokia.flexi.logging.ejb.LoggingHome:0000000000000000",
        "RMI:javax.ejb.EJBHome:0000000000000000"
    };

    /**
     * Returns the shared static array itself rather than a copy, so callers must not modify it.
     */
    public String[] _ids() {
        return _type_ids;
    }

    public com.nokia.flexi.logging.ejb.Logging create()
            throws java.rmi.RemoteException,
            javax.ejb.CreateException {
        // Remote path: a request is marshalled unless the servant lives in this ORB.
        if (!Util.isLocal(this)) {
            try {
                // Declared outside the inner try so the finally block can release whichever reply
                // stream was obtained, from the normal reply or from the exception.
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    // The true flag requests a response, so _invoke waits for the reply.
                    org.omg.CORBA.portable.OutputStream $out = _request("create",
                            true);

                    $in = (org.omg.CORBA_2_3.portable.InputStream) _invoke($out);
                    // The result is a remote reference, so it is read as a CORBA object narrowed
                    // to Logging rather than as a value.
                    com.nokia.flexi.logging.ejb.Logging $result =
                            (com.nokia.flexi.logging.ejb.Logging) $in.read_Object(
                            com.nokia.flexi.logging.ejb.Logging.class);
                    return $result;
                } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                    // A user-exception reply starts with its repository ID string; only the
                    // CreateException ID is decoded back into the declared exception, and any
                    // other ID surfaces as UnexpectedException carrying that ID.
                    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    String _id = $in.read_string();
                    if (_id.equals("IDL:javax/ejb/CreateEx:1.0")) {
                        throw (javax.ejb.CreateException) $in.read_value(
                                javax.ejb.CreateException.class);
                    } else {
                        throw new UnexpectedException(_id);
                    }
                } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                    // The ORB asked for the request to be sent again; recursion reissues it from
                    // the top, including the isLocal check.
                    return create();
                } finally {
                    _releaseReply($in);
                }
            } catch (org.omg.CORBA.SystemException ex) {
                // CORBA system failures are mapped to RemoteException subclasses, matching the
                // throws clause.
                throw Util.mapSystemException(ex);
            }
        }
        else // optimized
        {
            // Local path: the servant is fetched directly; a null result means it cannot be used
            // in-process, so the call restarts and isLocal is evaluated again.
            org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("create",
                    com.nokia.flexi.logging.ejb.LoggingHome.class);
            if (so == null) {
                return create();
            }
            try {
                // The returned reference is copied so the caller does not share the object the
                // servant produced.
                com.nokia.flexi.logging.ejb.Logging $result =
                        (com.nokia.flexi.logging.ejb.Logging) Util.
                        copyObject(((com.nokia.flexi.logging.ejb.LoggingHome) so.
                        servant).create(),
                        _orb());
                return $result;
            } catch (Throwable $ex) {
                // Exceptions are copied as well; a CreateException is rethrown as declared, and
                // anything else is wrapped by Util.wrapException into the RMI exception form.
                Throwable $ex2 = (Throwable) Util.copyObject($ex, _orb());
                if ($ex2 instanceof javax.ejb.CreateException) {
                    throw (javax.ejb.CreateException) $ex2;
                } else {
                    throw Util.wrapException($ex2);
                }
            } finally {
                // Pairs with _servant_preinvoke on every exit, whether the servant returned or
                // threw.
                _servant_postinvoke(so);
            }
        } // else, optimized
    }

    public javax.ejb.EJBMetaData getEJBMetaData()
            throws java.rmi.RemoteException {
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    // EJBMetaData is exposed as a read-only attribute, so the IDL operation name
                    // is _get_ followed by the property name.
                    org.omg.CORBA.portable.OutputStream $out = _request(
                            "_get_EJBMetaData", true);

                    $in = (org.omg.CORBA_2_3.portable.InputStream) _invoke($out);
                    // Metadata travels by value, so it is read with read_value rather than as an
                    // object reference.
                    javax.ejb.EJBMetaData $result =
                            (javax.ejb.EJBMetaData) $in.read_value(
                            javax.ejb.EJBMetaData.class);
                    return $result;
                } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    // No application exceptions are declared for this operation, so any
                    // user-exception ID becomes UnexpectedException.
                    String _id = $in.read_string();
                    throw new UnexpectedException(_id);
                } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                    return getEJBMetaData();
                } finally {
                    _releaseReply($in);
                }
            } catch (org.omg.CORBA.SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
        else // optimized
        {
            // The expected type is EJBHome because this operation is inherited from the base
            // interface, not declared on LoggingHome.
            org.omg.CORBA.portable.ServantObject so = _servant_preinvoke(
                    "_get_EJBMetaData", javax.ejb.EJBHome.class);
            if (so == null) {
                return getEJBMetaData();
            }
            try {
                javax.ejb.EJBMetaData $result =
                        (javax.ejb.EJBMetaData) Util.copyObject(((javax.ejb.EJBHome) so.
                        servant).getEJBMetaData(),
                        _orb());
                return $result;
            } catch (Throwable $ex) {
                Throwable $ex2 = (Throwable) Util.copyObject($ex, _orb());
                throw Util.wrapException($ex2);
            } finally {
                _servant_postinvoke(so);
            }
        } // else, optimized
    }

    public javax.ejb.HomeHandle getHomeHandle()
            throws java.rmi.RemoteException {
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out = _request(
                            "_get_homeHandle", true);

                    $in = (org.omg.CORBA_2_3.portable.InputStream) _invoke($out);
                    // HomeHandle is read as an abstract interface, which can arrive either as an
                    // object reference or as a value.
                    javax.ejb.HomeHandle $result =
                            (javax.ejb.HomeHandle) $in.read_abstract_interface(
                            javax.ejb.HomeHandle.class);
                    return $result;
                } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    String _id = $in.read_string();
                    throw new UnexpectedException(_id);
                } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                    return getHomeHandle();
                } finally {
                    _releaseReply($in);
                }
            } catch (org.omg.CORBA.SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
        else // optimized
        {
            org.omg.CORBA.portable.ServantObject so = _servant_preinvoke(
                    "_get_homeHandle", javax.ejb.EJBHome.class);
            if (so == null) {
                return getHomeHandle();
            }
            try {
                javax.ejb.HomeHandle $result =
                        (javax.ejb.HomeHandle) Util.copyObject(((javax.ejb.EJBHome) so.
                        servant).getHomeHandle(),
                        _orb());
                return $result;
            } catch (Throwable $ex) {
                Throwable $ex2 = (Throwable) Util.copyObject($ex, _orb());
                throw Util.wrapException($ex2);
            } finally {
                _servant_postinvoke(so);
            }
        } // else, optimized
    }

    public void remove(java.lang.Object object)
            throws java.rmi.RemoteException,
            javax.ejb.RemoveException {
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    // The suffix encodes the parameter type, keeping this overload distinct from
                    // remove(Handle) under the IDL mapping.
                    org.omg.CORBA.portable.OutputStream $out = _request(
                            "remove__java_lang_Object", true);

                    // The untyped argument is written as a CORBA any so its runtime type travels
                    // with it.
                    Util.writeAny($out, object);
                    // The reply carries no result, so the returned stream is not read and $in
                    // stays null for the finally block.
                    _invoke($out);
                    return;
                } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    String _id = $in.read_string();
                    // Same decoding as in create, but against the RemoveException ID.
                    if (_id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
                        throw (javax.ejb.RemoveException) $in.read_value(
                                javax.ejb.RemoveException.class);
                    } else {
                        throw new UnexpectedException(_id);
                    }
                } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                    // After the retried call returns, control leaves the catch and the method
                    // ends, since there is no value to pass back.
                    remove(object);
                } finally {
                    _releaseReply($in);
                }
            } catch (org.omg.CORBA.SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
        else // optimized
        {
            org.omg.CORBA.portable.ServantObject so = _servant_preinvoke(
                    "remove__java_lang_Object", javax.ejb.EJBHome.class);
            if (so == null) {
                // The explicit return stops execution from reaching the servant code with a null
                // servant object once the retry completes.
                remove(object);
                return;
            }
            try {
                // The argument is copied before the servant sees it, so the servant cannot alter
                // the caller's object.
                java.lang.Object objectCopy = (java.lang.Object) Util.copyObject(object,
                        _orb());
                ((javax.ejb.EJBHome) so.servant).remove(objectCopy);
                return;
            } catch (Throwable $ex) {
                Throwable $ex2 = (Throwable) Util.copyObject($ex, _orb());
                // Only RemoveException keeps its own type; runtime failures from the servant are
                // wrapped like any other throwable.
                if ($ex2 instanceof javax.ejb.RemoveException) {
                    throw (javax.ejb.RemoveException) $ex2;
                } else {
                    throw Util.wrapException($ex2);
                }
            } finally {
                _servant_postinvoke(so);
            }
        } // else, optimized
    }

    public void remove(javax.ejb.Handle handle)
            throws java.rmi.RemoteException,
            javax.ejb.RemoveException {
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out = _request(
                            "remove__javax_ejb_Handle", true);

                    // A Handle is written as an abstract object, matching how handles cross the
                    // wire as either references or values.
                    Util.writeAbstractObject($out, handle);
                    _invoke($out);
                    return;
                } catch (org.omg.CORBA.portable.ApplicationException $ex) {
                    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    String _id = $in.read_string();
                    if (_id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
                        throw (javax.ejb.RemoveException) $in.read_value(
                                javax.ejb.RemoveException.class);
                    } else {
                        throw new UnexpectedException(_id);
                    }
                } catch (org.omg.CORBA.portable.RemarshalException $rm) {
                    // Retries with the same handle after a remarshal request; like the other
                    // overload, the method then simply ends.
                    remove(handle);
                } finally {
                    _releaseReply($in);
                }
            } catch (org.omg.CORBA.SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        }
        else // optimized
        {
            org.omg.CORBA.portable.ServantObject so = _servant_preinvoke(
                    "remove__javax_ejb_Handle", javax.ejb.EJBHome.class);
            if (so == null) {
                // Retry path mirrors remove(Object): re-enter the method, then return so the null
                // servant object is never used.
                remove(handle);
                return;
            }
            try {
                // The handle is copied before reaching the servant, preserving the same
                // pass-by-value rule as a remote call.
                javax.ejb.Handle handleCopy = (javax.ejb.Handle) Util.copyObject(handle,
                        _orb());
                ((javax.ejb.EJBHome) so.servant).remove(handleCopy);
                return;
            } catch (Throwable $ex) {
                Throwable $ex2 = (Throwable) Util.copyObject($ex, _orb());
                if ($ex2 instanceof javax.ejb.RemoveException) {
                    throw (javax.ejb.RemoveException) $ex2;
                } else {
                    throw Util.wrapException($ex2);
                }
            } finally {
                // Released in finally, including when the copied exception is rethrown to the
                // caller.
                _servant_postinvoke(so);
            }
        } // else, optimized
    }
}
