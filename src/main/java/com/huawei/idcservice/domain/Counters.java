/*
 * Maps a typed group of Counter rows to the tbl_counters table, with an eagerly loaded child
 * collection and optional links to startup, health, quality or maintain patrol steps through their
 * stepId columns. The type comes from XML attributes, and counters are appended one by one. clone
 * produces an unsaved copy that holds its own cloned counters.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.xml.sax.Attributes;

@DatabaseTable(tableName = "tbl_counters")
public class Counters implements Cloneable
{
    /**
     * Generated key. clone resets it to 0 so ORMLite treats the copy as a new row on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;
    
    /**
     * 计数器的类型
     */
    @DatabaseField
    private String type;

    /**
     * 存放单个计数器
     */
    @ForeignCollectionField(eager = true)
    private Collection<Counter> counterList = new ArrayList<Counter>();

    /**
     * Each parent link is stored as that step's stepId and is refreshed automatically when the row
     * is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private StartUpPatrolStep startUpFartherStep;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private HealthPatrolStep fartherStep;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private QualityPatrolStep qualityFartherStep;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private MaintainPatrolStep maintainFartherStep;
    
    public void addCounter(Counter counter)
    {
        this.counterList.add(counter);
    }

    /**
     * Returns a live iterator over the current collection, so removing through it changes the
     * underlying collection.
     */
    public Iterator<Counter> changeDataType()
    {
        Collection<Counter> counterLists = this.getCounterList();
        return counterLists.iterator();
    }

    public Collection<Counter> getCounterList()
    {
        return counterList;
    }

    public HealthPatrolStep getFartherStep()
    {
        return fartherStep;
    }

    public int getId()
    {
        return id;
    }

    public MaintainPatrolStep getMaintainFartherStep()
    {
        return maintainFartherStep;
    }

    public QualityPatrolStep getQualityFartherStep()
    {
        return qualityFartherStep;
    }

    public String getType()
    {
        return type;
    }
    
    public void setCounterList(Collection<Counter> counterList)
    {
        this.counterList = counterList;
    }
    
    public void setCountersAttributes(Attributes paramAttributes)
    {
        int typeIndex = paramAttributes.getIndex("type");
        // A missing type attribute gives index -1, for which SAX getValue returns null, leaving
        // type null.
        setType(paramAttributes.getValue(typeIndex));
    }

    public void setFartherStep(HealthPatrolStep fartherSet)
    {
        this.fartherStep = fartherSet;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMaintainFartherStep(MaintainPatrolStep maintainFartherStep)
    {
        this.maintainFartherStep = maintainFartherStep;
    }

    public void setQualityFartherStep(QualityPatrolStep qualityFartherStep)
    {
        this.qualityFartherStep = qualityFartherStep;
    }

    public void setStartUpFartherStep(StartUpPatrolStep startUpFartherStep)
    {
        this.startUpFartherStep = startUpFartherStep;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        // Counter strings are appended back to back with no separator between them.
        StringBuffer sb = new StringBuffer();
        Iterator<Counter> iter = counterList.iterator();
        while (iter.hasNext())
        {
            Counter temp = iter.next();
            sb.append(temp.toString());
        }
        return "Counters [type=" + type + ", counterList=" + sb+ "]";
    }

    @Override
    protected Counters clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, including all four parent step references;
        // only the id and the counter list are replaced afterwards.
        Counters counters = (Counters) super.clone();
        counters.id = 0;

        counters.fartherStep = fartherStep;

        // A fresh ArrayList receives a clone of each Counter, so the copy does not share Counter
        // objects with the original. Any CloneNotSupportedException from Counter.clone propagates
        // to the caller.
        counters.counterList = new ArrayList<>(counterList.size());
        for (Counter counter : counterList) {
            counters.counterList.add(counter.clone());
        }

        return counters;
    }
}
