package com.nortatix.ejb.chart;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Chart EJB Home interface.
 */
public interface ChartEJBHome
    extends EJBHome
{
    /**
     * Contruct EJB.
     */
    ChartEJBObject create()
        throws CreateException, RemoteException;
}
