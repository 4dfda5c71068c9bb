/*
 * Assembles one command for the connected device. Each build method creates a new Target from the
 * host and port in DeviceConnectStore and tags it with a CMDTYPE. The get, set and version-query
 * builders append named register parameters to params in a fixed order, and getSigNum and
 * getParamValue read them back by position. The file builders set a device address and put their
 * data on the target as numbered file parameters, leaving params untouched.
 */
package com.huawei.idcservice.protocol;

import com.huawei.idcservice.domain.CheckEmpty;
import com.huawei.idcservice.domain.Param;
import com.huawei.idcservice.domain.Target;
import com.huawei.idcservice.domain.netcol8000.NetCol8000File;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.util.CheckFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Request
{
    /**
     * Every build method replaces this with a new Target.
     */
    private Target target;
    /**
     * Only appended to, never cleared. A second list-based build on the same instance adds its
     * entries after the first, and the index-based getters still read the first build's entries.
     */
    private List<Param> params;
    
    public Request() 
    {
        this.params = new ArrayList<Param>();
    }


    public void setTarget(Target target)
    {
        this.target = target;
    }
    
    public void buildSetRequest(String eqAddr, String funCode, String regAddr, String regNum, String crcType, String mode, String byteOrder, String fixOffSet, String setParam)
    {
        
        // Host and port are read from DeviceConnectStore at build time.
        target = new Target(DeviceConnectStore.getDeviceHost(), DeviceConnectStore.getDevicePort());
        target.addParam("CMDTYPE", "SET");
        
        params.add(new Param("eqAddr", eqAddr));
        params.add(new Param("funCode", funCode));
        params.add(new Param("regAddr", regAddr));
        params.add(new Param("regNum", regNum));
        params.add(new Param("crcType", crcType));
        params.add(new Param("mode", mode));
        params.add(new Param("byteOrder", byteOrder));
        params.add(new Param("fixOffSet", fixOffSet));
        // setParam sits at index 8, where getSigNum reads, so getSigNum on a set request parses
        // setParam and returns 1 if it is not an integer.
        params.add(new Param("setParam", setParam));
    }

    public Target getTarget()
    {
        return target;
    }
    
    @Override
    public String toString()
    {
        return "Request [target=" + target + ", params=" + params + "]";
    }

    public List<Param> getParams()
    {
        return params;
    }

    public void buildGetRequest(String eqAddr, String funCode, String regAddr, String regNum, String crcType, String mode, String byteOrder, String fixOffSet, String soid)
    {
        target = new Target(DeviceConnectStore.getDeviceHost(), DeviceConnectStore.getDevicePort());
        target.addParam("CMDTYPE", "GET");
        
        params.add(new Param("eqAddr", eqAddr));
        params.add(new Param("funCode", funCode));
        params.add(new Param("regAddr", regAddr));
        params.add(new Param("regNum", regNum));
        params.add(new Param("crcType", crcType));
        params.add(new Param("mode", mode));
        params.add(new Param("byteOrder", byteOrder));
        params.add(new Param("fixOffSet", fixOffSet));
        // sigNum is fixed at "1" at index 8; sOid follows at index 9, which getParamValue(0)
        // returns.
        params.add(new Param("sigNum", "1"));
        params.add(new Param("sOid", soid));
  
    }

    public void buildFileActiveQuery(String deviceId,byte bid)
    {
        target = new Target(DeviceConnectStore.getDeviceHost(),DeviceConnectStore.getDevicePort());
        target.addParam("CMDTYPE","QueryFileActiveProcess");
        // deviceId must be a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException out of the builder.
        target.setDevAddr(Integer.parseInt(deviceId));
        // bid goes under key "0" on the target, and nothing is added to params.
        target.addFileParam("0", bid);
    }

    public void buildFileVersionQuery(String deviceId, String fun_code,String reg_addr, String reg_num)
    {
        target = new Target(DeviceConnectStore.getDeviceHost(), DeviceConnectStore.getDevicePort());
        target.addParam("CMDTYPE", "QueryFileVersion");
        params.add(new Param("eqAddr", deviceId));
        params.add(new Param("funCode", fun_code));
        params.add(new Param("regAddr", reg_addr));
        params.add(new Param("regNum", reg_num));
        // Fixed protocol values. sigNum again lands at index 8 and sOid at index 9, the same
        // positions as in the get request.
        params.add(new Param("crcType", "10"));
        params.add(new Param("dataMode", "2"));
        params.add(new Param("byteOrder", "1"));
        params.add(new Param("fixOffset","0"));
        params.add(new Param("sigNum", "1"));
        params.add(new Param("sOid", "0.60.0.0.1"));
    }

    public int getSigNum()
    {
        int sigNum = 1;
        List<Param> params = this.getParams();
        try
        {
            // A value that is not an integer leaves the default of 1. With fewer than nine params,
            // as after a file builder, get throws IndexOutOfBoundsException, which is not caught.
            sigNum = Integer.parseInt((String) params.get(8).getValue());
        }
        catch (NumberFormatException e)
        {
        }
        return sigNum;
    }


    public void buildFileUpload(String deviceId,byte bid, byte[] fileBytes)
    {
        target = new Target(DeviceConnectStore.getDeviceHost(),DeviceConnectStore.getDevicePort());
        target.addParam("CMDTYPE","FileUpload");
        target.setDevAddr(Integer.parseInt(deviceId));
        target.addFileParam("0", bid);
        target.addFileParam("1", fileBytes);
    }

    public void buildFileDownload(String deviceId, byte bid, String versionNum, NetCol8000File netCol8000file)
    {
        target = new Target(DeviceConnectStore.getDeviceHost(),DeviceConnectStore.getDevicePort());
        target.addParam("CMDTYPE","FileDownload");
        target.setDevAddr(Integer.parseInt(deviceId));
        target.addFileParam("0", bid);
        try
        {
            // If validation throws FileNotFoundException, key "1" is still set, to null.
            File file = CheckFileUtils.validateFile(versionNum);
            target.addFileParam("1", file);
        }
        catch (FileNotFoundException e)
        {
            target.addFileParam("1", null);
        }
        // Key "2" is added only when the file object exists and its software version is not empty.
        if (netCol8000file != null && !CheckEmpty.isEmpty(netCol8000file.getSoftwareVersion()))
        {
            target.addFileParam("2", netCol8000file);
        }
    }

    public void buildFileActive(String deviceId,byte bid)
    {
        target = new Target(DeviceConnectStore.getDeviceHost(),DeviceConnectStore.getDevicePort());
        target.addParam("CMDTYPE","FileActive");
        target.setDevAddr(Integer.parseInt(deviceId));
        target.addFileParam("0",bid);
    }


    public String getParamValue(int index)
    {
        // Offset 9 skips the fixed fields, so index 0 is sOid in get and version-query requests.
        // Any larger index is beyond the entries those builders add.
        return (String) getParams().get(9+index).getValue();
    }
    
}
