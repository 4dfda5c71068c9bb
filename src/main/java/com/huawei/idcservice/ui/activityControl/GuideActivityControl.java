/*
 * Prepares a task and the data for the guide screen in two stages. resolveTask either parses a
 * task template from the config file for the device of GlobalStore's current task, then registers
 * it in GlobalStore and starts DataSaveToDataBaseService to store it, or it reads the stored task
 * back through the matching DAO and refreshes the current site. createGuideViewParams then
 * flattens the task's top-level steps and their sub-steps into the lists and adapter that
 * CustomGuideViewParams carries. Step colors collect in the stepColors field, and every build on
 * the same instance appends to it.
 */
package com.huawei.idcservice.ui.activityControl;

import android.content.Context;
import android.content.Intent;

import com.huawei.idcservice.configfile.ConfigFileManager;
import com.huawei.idcservice.dao.AcceptanceTaskDao;
import com.huawei.idcservice.dao.BaseDao;
import com.huawei.idcservice.dao.HealthPatrolTaskDao;
import com.huawei.idcservice.dao.MaintainPatrolTaskDao;
import com.huawei.idcservice.dao.QualityPatrolTaskDao;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.dao.StartUpPatrolTaskDao;
import com.huawei.idcservice.dao.SurveyTaskDao;
import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.CustomGuideViewParams;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.huawei.idcservice.domain.PopuwindowInfo;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.domain.QualityPatrolTask;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.StartUpPatrolTask;
import com.huawei.idcservice.domain.Step;
import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.domain.SurveyTask;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.service.DataSaveToDataBaseService;
import com.huawei.idcservice.ui.adapter.GuideAcceptanceAdpter;
import com.huawei.idcservice.ui.adapter.GuideHealthPatrolAdpter;
import com.huawei.idcservice.ui.adapter.GuideMaintainPatrolAdpter;
import com.huawei.idcservice.ui.adapter.GuideQualityPatrolAdpter;
import com.huawei.idcservice.ui.adapter.GuideStartUpPatrolAdpter;
import com.huawei.idcservice.ui.adapter.GuideSurveyAdpter;
import com.huawei.idcservice.ui.adapter.GuideViewAdpter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * 引导界面的control
 * 
 *
 */
public class GuideActivityControl {
    private Context context;
    
    /**
     * Holds one color per sub-step, appended by collectSubSteps in the order the steps are
     * flattened. It is never cleared here, and the same list object goes into every
     * CustomGuideViewParams this instance builds.
     */
    private List<Integer> stepColors = new ArrayList<Integer>();
    
    public GuideActivityControl(Context context)
    {
        // The context is used to open the site DAO, start the save service, read config files,
        // build adapters and resolve step colors.
        this.context = context;
    }
    
    /**
     * 
     * 解析为指定类型的任务数据。<br>
     * 需要从配置文件加载时，解析配置文件并启动服务将任务存入数据库；<br>
     * 否则从数据库读取任务数据。
     * @param taskType 任务类型
     * @param dao 对应类型的dao对象
     * @return 解析出的任务
     */
    public Task resolveTask(BaseDao dao,String taskType)
    {
        Task task=null;
        
        // The current task supplies the device value on the config path, and the task id and site
        // name on the DAO path. It must be non-null, because both paths dereference it.
        Task init_Task = GlobalStore.getCurrentTask();
        
        if(GlobalStore.isLoadFromConfig())
        {
            // The flag is cleared before parsing, so only the first call after it is set parses
            // the config. The next call reads the saved task through the DAO instead.
            GlobalStore.setLoadFromConfig(false);
            //从配置文件解析任务
            task = loadTaskFromConfig(taskType, init_Task, task);
            
            
            // The current task stays the task the user created (its name, site and id name the
            // report and find the saved template again). This path does not update the current site.
            // The save service takes its task from the head of GlobalStore's task list.
            if (task != null)
            {
                GlobalStore.addTask(task);
            }
            // The service is started even when parsing returned null; in that case nothing new was
            // added to GlobalStore's task list.
            Intent i=new Intent(context,DataSaveToDataBaseService.class);
            context.startService(i);
        }
        else
        {
            // Here dao must be the DAO class that matches taskType, because loadTaskFromDao casts
            // it without a check.
            task = loadTaskFromDao(dao, taskType, init_Task, task);
            
            // The site is looked up by the name held on the current task, not on the loaded one.
            GlobalStore.setCurrentSite(new SiteDao(context).getSiteByName(init_Task.pullSiteName()));//更新site数据
        }
        // This is null when taskType matches none of the six types, or when the config loader or
        // the DAO yields null.
        return task;
    }

	private Task loadTaskFromDao(BaseDao dao, String taskType, Task init_Task,
			Task task) {
		// Dispatches on the enum constant name; for example, SURVEY's name goes to
		// SurveyTaskDao.findByTaskId. Each branch looks the task up by the current task's id. The
		// incoming task is returned unchanged when no branch matches, and taskType must not be
		// null.
		if(taskType.equals(GlobalEnum.TaskTypeEnum.SURVEY.name())){
            task = ((SurveyTaskDao) dao).findByTaskId(init_Task.getTaskId());
        }else if(taskType.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())){
            task = ((HealthPatrolTaskDao) dao).findTaskById(init_Task.getTaskId());
        }else if(taskType.equals(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name())){
            task = ((QualityPatrolTaskDao) dao).findByTaskId(init_Task.getTaskId());
        }else if(taskType.equals(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name())){
            task = ((MaintainPatrolTaskDao) dao).findTaskById(init_Task.getTaskId());
        }else if (taskType.equals(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name())) {
        	task = ((AcceptanceTaskDao) dao).queryTaskById(init_Task.getTaskId());
        }else if (taskType.equals(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name())) {
            task = ((StartUpPatrolTaskDao)dao).findByTaskId(init_Task.getTaskId());
        }
		return task;
	}

	private Task loadTaskFromConfig(String taskType, Task init_Task, Task task) {
		String deviceName;
		deviceName = init_Task.getDevices();
		// Uses the same dispatch as loadTaskFromDao, but each branch parses a template from the
		// config file for init_Task's device value.
		if(taskType.equals(GlobalEnum.TaskTypeEnum.SURVEY.name())){
		    task = loadSurveyTask(init_Task, deviceName);
		}else if(taskType.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())){
		    task = loadHealthPatrolTask(init_Task, deviceName);
		}else if(taskType.equals(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name())){
		    task = loadQualityPatrolTask(init_Task, deviceName);
		}else if(taskType.equals(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name())){
		    task = loadMaintainPatrolTask(init_Task, deviceName);
        }else if (taskType.equals(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name())) {
			task = loadAcceptanceTask(init_Task, deviceName);
		}else if (taskType.equals(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name())) {
            task = loadStartUpPatrolTask(init_Task, deviceName);
        }
		return task;
	}

	
	private Task loadAcceptanceTask(Task init_Task, String deviceName) {
		Task task;
		// The config manager returns a plain Task here, so the task is cast before init_Task is
		// attached. A null result is passed back without the cast.
		task = ConfigFileManager.getAcceptanceTask(deviceName, context);
		if (task != null) {
			((AcceptanceTask) task).setTask(init_Task);
		}
		return task;
	}

    /**
     * 
     * 从配置文件中获取开局调测任务
     * 
     * @param init_Task
     * @param deviceName
     * @return
     */
    private Task loadStartUpPatrolTask(Task init_Task, String deviceName) {
        StartUpPatrolTask startUpPatrolTask = ConfigFileManager.getStartUpPatrolTask(deviceName,context);
        // As in every loader, setTask is called only on a non-null result. A null from the config
        // manager passes straight back to resolveTask, which then skips GlobalStore.addTask.
        if(startUpPatrolTask != null)
        {
            startUpPatrolTask.setTask(init_Task);
        }
        return startUpPatrolTask;
    }
    
    /**
     * 
     * 从配置文件中获取巡检任务
     * 
     * @param init_Task
     * @param deviceName
     * @return
     */
    private Task loadMaintainPatrolTask(Task init_Task, String deviceName) {
        MaintainPatrolTask maintainPatrolTask = ConfigFileManager.getMaintainPatrolTask(deviceName,context);
        if(maintainPatrolTask != null)
        {
            maintainPatrolTask.setTask(init_Task);
        }
        return maintainPatrolTask;
    }
    
    

    
    /**
     * 
     * 从配置文件中获取巡检任务
     * 
     * @param init_Task
     * @param deviceName
     * @return
     */
    
    
    private Task loadQualityPatrolTask(Task init_Task, String deviceName) {
        QualityPatrolTask qualityPatrolTask = ConfigFileManager.getQualityPatrolTask(deviceName,context);
        if(qualityPatrolTask != null)
        {
           qualityPatrolTask.setTask(init_Task);
        }
        return qualityPatrolTask;
    }
    
    

    /**
     * 
     * 从配置文件中获取巡检任务
     * @param init_Task 
     * 
     * @param deviceName
     * @return
     */
    private Task loadHealthPatrolTask(Task init_Task, String deviceName) {
        HealthPatrolTask healthPatrolTask = ConfigFileManager.getHealthPatrolTask(deviceName,context);
        if(healthPatrolTask != null)
        {
            healthPatrolTask.setTask(init_Task);
        }
        return healthPatrolTask;
    }



    /**
     * 
     * 解析勘查任务
     * 
     * @param init_Task 初始任务数据
     * @param deviceName 设备类型
     * @return 任务
     */
    private Task loadSurveyTask(Task init_Task,String deviceName) {
       SurveyTask surveyTask = ConfigFileManager.getSurveyTask(deviceName,context);
        if(surveyTask != null)
        {
            //设置解析出来的Task数据
            surveyTask.setTask(init_Task);
        }
        return surveyTask;
    }
    

    /**
     * 
     * 构建引导界面相关的参数
     * @param task 任务
     * @return 引导界面参数
     */
    public CustomGuideViewParams createGuideViewParams(Task task)
    {
        // The adapter stays null, and the lists stay empty, if task is null or is none of the six
        // task classes.
        GuideViewAdpter guideViewAdpter = null;//界面适配器
        // The three lists run in parallel by top-level step. For example, if step A holds 3
        // sub-steps and step B holds 2, the popup infos are [A, B], subStepsSizes is [3, 2], steps
        // holds the 5 sub-steps in order, and stepColors gains 5 entries.
        ArrayList<PopuwindowInfo> surveyPopuwindowInfos = new ArrayList<PopuwindowInfo>();//任务环节
        ArrayList<Step> steps = new ArrayList<Step>();//任务步骤
        ArrayList<Integer> subStepsSizes = new ArrayList<Integer>();//每个环节包含的步骤数量列表
        
        //对相关条件赋值
        if(task instanceof SurveyTask)
        {
           fillSurveySteps((SurveyTask) task,
                    surveyPopuwindowInfos, steps, subStepsSizes);
            guideViewAdpter = new GuideSurveyAdpter(context, steps);
        }
        else if(task instanceof AcceptanceTask)
        {
            fillAcceptanceSteps((AcceptanceTask) task,
                    surveyPopuwindowInfos, steps, subStepsSizes); 
            guideViewAdpter = new GuideAcceptanceAdpter(context, steps);
        }
        else if(task instanceof HealthPatrolTask)
        {
            
            fillHealthPatrolSteps((HealthPatrolTask) task,
                    surveyPopuwindowInfos, steps, subStepsSizes);
            guideViewAdpter = new GuideHealthPatrolAdpter(context, steps);
        }
        else if(task instanceof QualityPatrolTask)
        {
            fillQualityPatrolSteps((QualityPatrolTask) task,
                    surveyPopuwindowInfos, steps, subStepsSizes);
            guideViewAdpter = new GuideQualityPatrolAdpter(context, steps);
        }
        else if(task instanceof MaintainPatrolTask)
        {
            fillMaintainPatrolSteps((MaintainPatrolTask) task,
                    surveyPopuwindowInfos, steps, subStepsSizes);
            guideViewAdpter = new GuideMaintainPatrolAdpter(context, steps);
        }
        else if(task instanceof StartUpPatrolTask)
        {
            fillStartUpPatrolSteps((StartUpPatrolTask) task,
                    surveyPopuwindowInfos, steps, subStepsSizes);
            guideViewAdpter = new GuideStartUpPatrolAdpter(context, steps);
        }
        //将相关数据整合到参数类中
        CustomGuideViewParams guideViewParams = 
                new CustomGuideViewParams(guideViewAdpter, subStepsSizes,
                        surveyPopuwindowInfos,stepColors,task);
        return guideViewParams;
    }


    /**
     * 
     * 数据整合，以便在界面显示
     * @param task 任务
     * @param surveyPopuwindowInfos 不同阶段环节的List
     * @param steps 总步骤List
     * @param subStepsSizes 每个环节包含的步骤数量的List
     */
    private void fillStartUpPatrolSteps(StartUpPatrolTask task,
            List<PopuwindowInfo> surveyPopuwindowInfos, List<Step> steps,
            ArrayList<Integer> subStepsSizes) {
        // The steps are copied into a new list, so sorting works on a list this method owns. The
        // task's own collection changes only through the setter below.
        List<StartUpPatrolStep> stepLst = new ArrayList<StartUpPatrolStep>();
        stepLst.addAll(task.getStartUpPatrolSteps());
        String deviceType= task.getDevices();
        // 如果是FusionModule2000，需要重新对步骤排序
        if (GlobalEnum.DeviceType.FusionModule2000.name().equals(deviceType))
        {
        	// The sorted list is written back into the task, so the task and the guide lists share
        	// one order. Other device types keep the order the task returns.
        	StartUpPatrolStep.sortList(stepLst);
        	task.setStartUpPatrolStepsList(stepLst);
        }
        for (StartUpPatrolStep step : stepLst)
        {
            // The add-or-delete-instance flag of each top-level step goes into its popup entry.
            PopuwindowInfo info = new PopuwindowInfo(step.getName(), step.getIsAddOrDeleteInstance());
            surveyPopuwindowInfos.add(info);
            Collection<StartUpPatrolStep> subSteps = step.getSubSteps();
            collectSubSteps(steps, subSteps);
            // A top-level step with no sub-steps still adds a popup entry and a size of 0, which
            // keeps the lists aligned.
            subStepsSizes.add(subSteps.size());
        }
        
    }
    
    /**
     * 
     * 数据整合，以便在界面显示
     * @param task 任务
     * @param surveyPopuwindowInfos 不同阶段环节的List
     * @param steps 总步骤List
     * @param subStepsSizes 每个环节包含的步骤数量的List
     */
    private void fillSurveySteps(SurveyTask task,
            List<PopuwindowInfo> surveyPopuwindowInfos, List<Step> steps,
            ArrayList<Integer> subStepsSizes) {
        for (SurveyStep step : task.getSurveyStep())
        {
            // Survey steps pass 0 for every popup entry instead of a per-step flag.
            PopuwindowInfo info = new PopuwindowInfo(step.getName(),0);
            surveyPopuwindowInfos.add(info);
            Collection<SurveyStep> subSteps = step.getSubSteps();
            collectSubSteps(steps, subSteps);
            subStepsSizes.add(subSteps.size());
        }
    }

    /**
     * 
     * 数据整合，以便在界面显示
     * @param task 任务
     * @param surveyPopuwindowInfos 不同阶段环节的List
     * @param steps 总步骤List
     * @param subStepsSizes 每个环节包含的步骤数量的List
     */
    private void fillAcceptanceSteps(AcceptanceTask task,
            List<PopuwindowInfo> surveyPopuwindowInfos, List<Step> steps,
            ArrayList<Integer> subStepsSizes) {
        // Acceptance steps, like survey steps, keep the task's order with no device-specific sort,
        // and their popup entries also get 0.
        for (AcceptanceStep step : task.getAcceptanceStep())
        {
            PopuwindowInfo info = new PopuwindowInfo(step.getName(),0);
            surveyPopuwindowInfos.add(info);
            Collection<AcceptanceStep> subSteps = step.getSubSteps();
            collectSubSteps(steps, subSteps);
            subStepsSizes.add(subSteps.size());
        }
    }
    
    /**
     * 
     * 数据整合，以便在界面显示
     * @param task 任务
     * @param surveyPopuwindowInfos 不同阶段环节的List
     * @param steps 总步骤List
     * @param subStepsSizes 每个环节包含的步骤数量的List
     */
    private void fillHealthPatrolSteps(HealthPatrolTask task,
            List<PopuwindowInfo> surveyPopuwindowInfos, List<Step> steps,
            ArrayList<Integer> subStepsSizes) {
        // Uses the same copy, device-specific sort and write-back as the start-up steps, here
        // through setHealthPathrolStepList.
        List<HealthPatrolStep> healthPatrolSteps = new ArrayList<HealthPatrolStep>();
        healthPatrolSteps.addAll(task.getHealthPatrolStep());
        String deviceType= task.getDevices();
        // 如果是FusionModule2000，需要重新对步骤排序
        if (GlobalEnum.DeviceType.FusionModule2000.name().equals(deviceType))
        {
            HealthPatrolStep.sortList(healthPatrolSteps);
            task.setHealthPathrolStepList(healthPatrolSteps);
        }

        for (HealthPatrolStep step : healthPatrolSteps)
        {
            PopuwindowInfo info = new PopuwindowInfo(step.getName(), step.getIsAddOrDeleteInstance());
            surveyPopuwindowInfos.add(info);
            Collection<HealthPatrolStep> subSteps = step.getSubSteps();
            collectSubSteps(steps, subSteps);
            subStepsSizes.add(subSteps.size());
        }
    }
    
    /**
     * 
     * 数据整合，以便在界面显示
     * @param task 任务
     * @param surveyPopuwindowInfos 不同阶段环节的List
     * @param steps 总步骤List
     * @param subStepsSizes 每个环节包含的步骤数量的List
     */
    private void fillQualityPatrolSteps(QualityPatrolTask task,
            List<PopuwindowInfo> surveyPopuwindowInfos, List<Step> steps,
            ArrayList<Integer> subStepsSizes) {
        // Uses the same copy, sort and write-back pattern, through setQualityPathrolStepList.
        List<QualityPatrolStep> qualityPatrolSteps = new ArrayList<QualityPatrolStep>();
        qualityPatrolSteps.addAll(task.getQualityPatrolStep());
        
        String deviceType= task.getDevices();
        // 如果是FusionModule2000，需要重新对步骤排序
        if (GlobalEnum.DeviceType.FusionModule2000.name().equals(deviceType))
        {
            QualityPatrolStep.sortList(qualityPatrolSteps);
            task.setQualityPathrolStepList(qualityPatrolSteps);
        }
        
        for (QualityPatrolStep step : qualityPatrolSteps)
        {
            PopuwindowInfo info = new PopuwindowInfo(step.getName(), step.getIsAddOrDeleteInstance());
            surveyPopuwindowInfos.add(info);
            Collection<QualityPatrolStep> subSteps = step.getSubSteps();
            collectSubSteps(steps, subSteps);
            subStepsSizes.add(subSteps.size());
        }
    }
    
    
    /**
     * 
     * 数据整合，以便在界面显示
     * @param task 任务
     * @param surveyPopuwindowInfos 不同阶段环节的List
     * @param steps 总步骤List
     * @param subStepsSizes 每个环节包含的步骤数量的List
     */
    private void fillMaintainPatrolSteps(MaintainPatrolTask task,
            List<PopuwindowInfo> surveyPopuwindowInfos, List<Step> steps,
            ArrayList<Integer> subStepsSizes) {
        // Uses the same copy, sort and write-back pattern, through setMaintainPathrolStepList.
        List<MaintainPatrolStep> maintainPatrolSteps = new ArrayList<MaintainPatrolStep>();
        maintainPatrolSteps.addAll(task.getMaintainPatrolStep());
        
        String deviceType= task.getDevices();
        // 如果是FusionModule2000，需要重新对步骤排序
        if (GlobalEnum.DeviceType.FusionModule2000.name().equals(deviceType))
        {
            MaintainPatrolStep.sortList(maintainPatrolSteps);
            task.setMaintainPathrolStepList(maintainPatrolSteps);
        }
        for (MaintainPatrolStep step : maintainPatrolSteps)
        {
            PopuwindowInfo info = new PopuwindowInfo(step.getName(), step.getIsAddOrDeleteInstance());
            surveyPopuwindowInfos.add(info);
            Collection<MaintainPatrolStep> subSteps = step.getSubSteps();
            collectSubSteps(steps, subSteps);
            subStepsSizes.add(subSteps.size());
        }
    }
    
    /**
     * 
     * 收集环节包含的步骤，并记录每个步骤的颜色
     * @param surveySteps 总步骤List
     * @param subSteps 环节包含的步骤
     */
    private <E extends Step> void collectSubSteps(List<Step> surveySteps,
            Collection<E> subSteps) {
        // Steps are taken in the collection's iteration order. Each step appended to surveySteps
        // has its color appended to stepColors straight away, so within one build the new colors
        // follow the order of the new steps.
        for(Step step : subSteps)
        {
            surveySteps.add(step);
            stepColors.add(step.getColorByValue(context));
        }
    }
    
}
