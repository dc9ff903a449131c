/*
 * Defines a one-method Binder interface that returns a string across processes. Stub is the
 * service-side base: it attaches itself under DESCRIPTOR, checks the caller's interface token and
 * writes the result of the concrete getName into the reply. Proxy is the client side: it writes
 * the token, sends TRANSACTION_getName through the remote IBinder and reads back the exception
 * marker and the string in the same order Stub wrote them. Clients get an instance through
 * Stub.asInterface, which returns the local Stub in-process and a new Proxy otherwise. A static
 * fallback in Proxy.sDefaultImpl answers calls the remote side reports as unhandled.
 */
package com.talraro.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Description：利用系统生成的Proxy和Stub
 */
public interface GetToken extends IInterface {
    String getName() throws RemoteException;

    abstract class Stub extends Binder implements GetToken{
        /**
         * First user transaction code; Proxy.getName and onTransact must use the same value, so
         * both ends need rebuilding if it changes.
         */
        static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Serves as the key for queryLocalInterface, the token Proxy writes and the token Stub
         * enforces; a caller sending a different token fails in enforceInterface before getName
         * runs.
         */
        private static final String DESCRIPTOR = "com.talraro.game.GetToken";

        public Stub() {
            // Registering this object under DESCRIPTOR is what makes queryLocalInterface on it
            // return itself, letting asInterface skip the Proxy for in-process callers.
            this.attachInterface(this,DESCRIPTOR);
        }
        public static GetToken asInterface(IBinder obj){
            if(obj == null) return null;
            // Non-null only when obj is a local Binder attached with this descriptor; for a binder
            // from another process it is null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof GetToken){

                return (GetToken) iin;
            }
            // A new Proxy is built on each call for a remote binder; all of them share the static
            // sDefaultImpl.
            return new Proxy(obj);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code){
                // Framework descriptor query, answered without enforcing a token.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getName:{
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getName();
                    // Reply layout must match Proxy.getName: the no-exception marker first, then
                    // the string.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:{
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Set the default implementation for GetToken.
         * Used by the proxy when the remote transaction is not handled.
         */
        public static boolean setDefaultImpl(GetToken impl) {
            // Only the first non-null implementation is accepted.
            if (Proxy.sDefaultImpl == null && impl != null) {
                // Once set, it cannot be replaced or cleared here; later calls return false.
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Returns the default implementation of GetToken.
         *
         * @see Stub#setDefaultImpl(GetToken impl)
         */
        public static GetToken getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        //定义将给客户端操作的代理类
        private static class Proxy implements GetToken{
            private IBinder mRemote;
            /**
             * Static, so one fallback serves every Proxy in the process.
             */
            public static GetToken sDefaultImpl;

            Proxy(IBinder iBinder){
                this.mRemote = iBinder;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    // Written first so Stub's enforceInterface finds the matching token at the
                    // start of the parcel.
                    data.writeInterfaceToken(DESCRIPTOR);
                    //执行实现接口对应的事务
                    boolean status = mRemote.transact(Stub.TRANSACTION_getName,data,reply,0);
                    // transact returns false when the remote side did not handle the code; the
                    // fallback answers only if one was set, otherwise the reply is read as usual.
                    if(!status && getDefaultImpl() != null){
                        return getDefaultImpl().getName();
                    }
                    // Rethrows an exception the service wrote in place of writeNoException.
                    reply.readException();
                    result = reply.readString();
                }finally {
                    // Runs on every exit, including the early fallback return and thrown
                    // exceptions, so both pooled parcels go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
    /**
     * No-op implementation with no binder and a null name, usable as the argument to
     * setDefaultImpl.
     */
    public static class Default implements GetToken {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getName() throws RemoteException {
            return null;
        }
    }
}
