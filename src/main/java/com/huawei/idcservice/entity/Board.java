/*
 * Describes one hardware board with name, type, bar code, item, description, vendor, batch, CLEI
 * code, BOM, location and a list of firmware versions. Three values have two accessor spellings.
 * getBom/setBom, getCleiCode/setCleiCode and getBoardVersions/setBoardVersions delegate to
 * getBOM/setBOM, getCLEICode/setCLEICode and getBoardVersion/setBoardVersion, so both spellings
 * read and write one field. toString renders every field, including the nested version list.
 */
package com.huawei.idcservice.entity;

import java.util.ArrayList;
import java.util.List;

public class Board
{
    /**
     * 名称
     */
    private String name;
    
    /**
     * 板卡类型
     */
    private String boardType;
    
    /**
     * 条形码
     */
    private String barCode;
    
    /**
     * 物料编码
     */
    private String item;
    
    /**
     * 描述信息
     */
    private String description;
    
    private String manufactured;
    
    /**
     * 厂商名称
     */
    private String vendorName;
    
    /**
     * 生产批次
     */
    private String issueNumber;
    
    /**
     * CLEI编码
     */
    private String cLEICode;
    
    /**
     * BOM码
     */
    private String bOM;
    
    /**
     * 板卡约束位置
     */
    private String location;
    
    /**
     * Stored by reference; the getter returns the same list, so changes made through it alter this
     * board.
     */
    private List<BoardVersion> boardVersion;

	public void setBoardVersion(List<BoardVersion> boardVersion) {
		this.boardVersion = boardVersion;
	}

	public String getBoardType()
    {
        return boardType;
    }
    
    public List<BoardVersion> getBoardVersion()
    {
        return boardVersion;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public String getItem()
    {
        return item;
    }
    
    public String getManufactured()
    {
        return manufactured;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getVendorName()
    {
        return vendorName;
    }
    
    public void setBOM(String bom)
    {
        this.bOM = bom;
    }
    
    public String getBOM()
    {
        return bOM;
    }
    
    public void setCLEICode(String cleiCode)
    {
        this.cLEICode = cleiCode;
    }
    
    public String getCLEICode()
    {
        return cLEICode;
    }
    
    @Override
    public String toString()
    {
        // Null fields print as "null". The list part prints in the list's own bracketed form with
        // each entry's BoardVersion text, for example "boardVersion=[BoardVersion [type=a,
        // value=1]]".
        return "Board [name=" + name + ", boardType=" + boardType + ", barCode=" + barCode + ", item=" + item
                + ", description=" + description + ", manufactured=" + manufactured + ", vendorName=" + vendorName
                + ", issueNumber=" + issueNumber + ", cLEICode=" + cLEICode + ", bOM=" + bOM + ", location="
                + location + ", boardVersion=" + boardVersion + "]";
    }
    
    public String getBarCode()
    {
        return barCode;
    }
    
    public void setBoardType(String boardType)
    {
        this.boardType = boardType;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public void setIssueNumber(String issueNumber)
    {
        this.issueNumber = issueNumber;
    }
    
    public String getIssueNumber()
    {
        return issueNumber;
    }
    
    public void setLocation(String location)
    {
        this.location = location;
    }
    
    public String getLocation()
    {
        return location;
    }
    
    public void setBarCode(String barCode)
    {
        this.barCode = barCode;
    }
    
    public void setItem(String itemTemp)
    {
       this.item = itemTemp;
    }
    
    public void setManufactured(String manufacturedTemp)
    {
        this.manufactured = manufacturedTemp;
    }
    
    public void setName(String nameTemp)
    {
       this.name = nameTemp;
    }
    
    public void setVendorName(String vendorNameTemp)
    {
      this.vendorName = vendorNameTemp;
    }
    

	/**
	 * Returns exactly what getBoardVersion returns, including null when no list was set.
	 */
	public List<BoardVersion> getBoardVersions() {
		return getBoardVersion();
	}

	public String getBom() {
		return getBOM();
	}

	public String getCleiCode() {
		return getCLEICode();
	}

	/**
	 * Accepts only an ArrayList, while setBoardVersion takes any List. Both store into the same
	 * field, so the later call wins.
	 */
	public void setBoardVersions(ArrayList<BoardVersion> boardVersions) {
		setBoardVersion(boardVersions);
	}

	/**
	 * setBom("X") and setBOM("X") are equivalent, and getBom and getBOM then both return "X".
	 */
	public void setBom(String bom) {
		setBOM(bom);
	}

	public void setCleiCode(String cleiCode) {
		setCLEICode(cleiCode);
	}
}
