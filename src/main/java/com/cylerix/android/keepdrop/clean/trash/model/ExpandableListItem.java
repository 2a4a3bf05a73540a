package com.cylerix.android.keepdrop.clean.trash.model;

import java.util.List;

/**
 * Group row of an expandable list: the children shown under it, plus its open or closed state.
 */
public interface ExpandableListItem<T> {

    /**
     * Método que devolverá una {@code List<T> }del tipo genérico que contiene los datos que debe mostrar como elementos secundarios de
     * la  Lista expandible.
     *
     * @return the child items list
     */
    List<T> getChildItemList();

    /**
     * Comprobar si la lista de elementos Expandable se encuentra en estado expandido.
     *
     * @return {@code true} si el elemento está actualmente expandido, de lo contrario {@code false}
     */
    boolean isExpanded();

    /**
     * Expandir o contraer la lista de elementos expandibles para el estado solicitado
     */
    void setExpanded(boolean expanded);
}
