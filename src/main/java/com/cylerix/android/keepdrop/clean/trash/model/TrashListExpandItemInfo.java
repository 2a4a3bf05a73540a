package com.cylerix.android.keepdrop.clean.trash.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Group row in the trash list. It uses the raw ExpandableListItem type, its children are
 * TrashListChildInfo rows, and its identity is the trash type.
 */
public class TrashListExpandItemInfo implements ExpandableListItem {
    private List<TrashListChildInfo> fileList;
    private boolean mExpanded = false;
    private int currTrashType;
    private String typeStr;
    /**
     * The size is kept as display text, not as a number.
     */
    private String totalSize;

    public TrashListExpandItemInfo() {
    }

    /**
     * Método que devuelve un  {@code List<child>} Datos de tipo de clase secundaria para esta clase
     *
     * @return the child items list
     */
    @Override
    public List<TrashListChildInfo> getChildItemList() {
        // Null until children are set or added.
        return fileList;
    }

    /**
     * Modificador para los datos
     *
     * @param infoList show data
     */
    public void setChildItemList(List<TrashListChildInfo> infoList) {
        // Stores the given list itself, so later changes to that list show in this row.
        this.fileList = infoList;
    }

    /**
     * The list is created on first use; the given rows are appended after any existing ones.
     */
    public void addAllChildList(List<TrashListChildInfo> datasList) {
        if (null == this.fileList) {
            this.fileList = new ArrayList<>();
        }
        fileList.addAll(datasList);
    }

    /**
     * The list is created on first use.
     */
    public void addChildInfo(TrashListChildInfo info) {
        if (null == this.fileList) {
            this.fileList = new ArrayList<>();
        }
        fileList.add(info);
    }

    /**
     * Consulta para ver si es parte del área expandido
     *
     * @return {@code true} representa estar expandido, de lo contrario {@code false}
     */
    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * Modificar el estado expandido de la clase
     *
     * @param expanded El parámetro expandido como parámetro para su configuración
     */
    @Override
    public void setExpanded(boolean expanded) {
        this.mExpanded = expanded;
    }

    @Override
    public int hashCode() {
        // Hash and equality use only currTrashType, so two groups of the same type count as equal
        // in sets and maps whatever their children. Example: type 3 hashes to 51.
        return currTrashType * 17;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TrashListExpandItemInfo) {
            TrashListExpandItemInfo info = (TrashListExpandItemInfo) o;
            return info.currTrashType == this.currTrashType;
        }
        return false;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public void setCurrTrashType(int currTrashType) {
        this.currTrashType = currTrashType;
    }

    public int getCurrTrashType() {
        return currTrashType;
    }
}
