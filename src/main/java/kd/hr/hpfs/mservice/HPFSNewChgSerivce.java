/*
 * Loads the values that a change action's configured file mapping reads from a person's current
 * records, for batches of (key, change action id) pairs. The key is either a depemp id or an
 * hspm_ermanfile id. Both public lookups resolve each key to an hspm_ermanfile row to gather the
 * file, depemp, person and employee ids, then share queryFileMappingInfo. That method follows each
 * action to its hpfs_filemapmanager record. For every target entity it chooses a filter by the
 * entity's classify, reads the current-version row and stores mapped values under their source
 * field tags. Results are keyed "fileId-chgActionId" internally, and the depemp lookup re-keys
 * them.
 */
package kd.hr.hpfs.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.service.ChgActionService;
import kd.hr.hpfs.mservice.api.IHPFSNewChgService;
import kd.sdk.hr.common.bean.KeyValueDTO;
import kd.sdk.hr.hpfs.business.mservice.helper.HPFSNewChgHelper;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;

/**
 * 新变动服务：查询变动操作关联的档案映射信息。
 */
public class HPFSNewChgSerivce implements IHPFSNewChgService {
  private static final Log LOG = LogFactory.getLog(HPFSNewChgSerivce.class);
  /**
   * The three classify values recognised by getQfByClassify; a target entity with any other
   * classify is skipped.
   */
  private static final String CLASSIFY_PERATTACHED = "perattached";
  private static final String CLASSIFY_EMPATTACHED = "empattached";
  private static final String CLASSIFY_DEPEMPATTACHED = "depempattached";
  /**
   * Pattern for composite keys; the two ids fill the placeholders in order, so file 100 with
   * action 7 gives "100-7".
   */
  private static final String COMMON_FORMAT_STR = "{}-{}";

  @Override
  public List<Map<Long, Map<String, Object>>> queryMappedApi(Set<Long> chgActionIds) {
    return HPFSNewChgHelper.queryMappedApi(chgActionIds);
  }

  @Override
  public Map<String, Object> getNewChgRuleByActionIds(List<Long> actionIds) {
    return ChgActionService.getInstance().getNewChgRuleByActionIds(actionIds);
  }

  /**
   * 根据任职经历id和变动单id，查询关联的信息
   *
   * @param depEmpIdToChgIdList 任职经历id和变动单id组成的集合
   * @return 任职经历id-变动单id为key，value是申请关联的信息集合(查询的是该申请自己设置的关联逻辑)
   */
  @Override
  public Map<String, Map<String, Object>> queryFileMappingInfoByDepEmpId(
      List<KeyValueDTO<Long, Long>> depEmpIdToChgIdList) {
    LOG.info(
        "###HPFSNewChgSerivce.queryFileMappingInfoByDepEmpId, depEmpIdToChgIdList:{}",
        JSON.toJSONString(depEmpIdToChgIdList));
    int dataSize = depEmpIdToChgIdList.size();
    // 根据任职经历id，查询出来所有的人员档案
    List<Long> depEmpIds =
        depEmpIdToChgIdList.stream().map(KeyValueDTO::getKey).collect(Collectors.toList());
    QFilter qFilter = new QFilter("depemp", QCP.in, depEmpIds);
    // When several files share a depemp, the merge function keeps the first one returned.
    DynamicObject[] erManFileDys =
        RepositoryUtils.queryDynamicObjects(
            "hspm_ermanfile", "id,depemp,person,employee", new QFilter[] {qFilter});
    // 根据任职经历id构建对应关系
    Map<Long, DynamicObject> depEmpIdToErManFileMap =
        Arrays.stream(erManFileDys)
            .collect(
                Collectors.toMap(
                    i -> i.getLong("depemp.id"), i -> i, (existing, replacement) -> existing));
    // 构建入参
    List<QueryFileMappingInfoDTO> queryDtos = new ArrayList<>(dataSize);
    // Each depEmpId must have a matching file row, because the record is used below without a null
    // check.
    for (KeyValueDTO<Long, Long> depEmpIdToChgIdDto : depEmpIdToChgIdList) {
      QueryFileMappingInfoDTO queryDto = new QueryFileMappingInfoDTO();
      // 任职经历id
      Long depEmpId = depEmpIdToChgIdDto.getKey();
      // 变动单id
      Long chgActionId = depEmpIdToChgIdDto.getValue();
      queryDto.setDepEmpId(depEmpId);
      // 人员档案，人员id,雇员id
      DynamicObject erManFile = depEmpIdToErManFileMap.get(depEmpId);
      queryDto.setErmanFileId(erManFile.getLong("id"));
      queryDto.setPersonId(erManFile.getLong("person.id"));
      queryDto.setEmployeeId(erManFile.getLong("employee.id"));
      queryDto.setChgActionId(chgActionId);
      queryDtos.add(queryDto);
    }
    LOG.info("###HPFSNewChgSerivce.queryFileMappingInfoByDepEmpId, queryDtos:{}", JSON.toJSONString(queryDtos));
    // The inner result is keyed by file id and action id, not by depemp id.
    Map<String, Map<String, Object>> fileMappingInfoMap = queryFileMappingInfo(queryDtos);
    // 重新根据入参depEmpId和chgActionId构建返回值
    Map<String, Map<String, Object>> resultMap = new HashMap<>(depEmpIdToChgIdList.size());
    // The key is rebuilt from the file id to find each pair's value, which is then stored under
    // depEmpId-chgActionId. Example: depemp 5, file 100, action 7 is found under "100-7" and
    // returned under "5-7". Every input pair gets an entry, with null when nothing was loaded, and
    // repeated pairs collapse into one key.
    for (QueryFileMappingInfoDTO queryDto : queryDtos) {
      String key = HRStringUtils.format(COMMON_FORMAT_STR, queryDto.getDepEmpId(), queryDto.getChgActionId());
      String valueKey = HRStringUtils.format(COMMON_FORMAT_STR, queryDto.getErmanFileId(), queryDto.getChgActionId());
      resultMap.put(key, fileMappingInfoMap.get(valueKey));
    }
    return resultMap;
  }

  /**
   * 根据档案id和变动单id，查询关联的信息
   * @param fileIdToChgIdDtoList 档案id和变动单id组成的集合
   * @return 档案id-变动单id为key，value是申请关联的信息集合(查询的是该申请自己设置的关联逻辑)
   */
  @Override
  public Map<String, Map<String, Object>> queryFileMappingInfoByFileId(List<KeyValueDTO<Long, Long>> fileIdToChgIdDtoList) {
    LOG.info("###HPFSNewChgSerivce.queryFileMappingInfoByFileId, depEmpIdToChgIdList:{}",
        JSON.toJSONString(fileIdToChgIdDtoList));
    int dataSize = fileIdToChgIdDtoList.size();
    // 根据档案id，查询出来所有的人员档案
    List<Long> erManFileIds =
        fileIdToChgIdDtoList.stream().map(KeyValueDTO::getKey).collect(Collectors.toList());
    QFilter qFilter = new QFilter("id", QCP.in, erManFileIds);
    DynamicObject[] erManFileDys =
        RepositoryUtils.queryDynamicObjects(
            "hspm_ermanfile", "id,depemp,person,employee", new QFilter[] {qFilter});
    // 根据档案id构建对应关系
    Map<Long, DynamicObject> fileIdToErManFileMap =
        Arrays.stream(erManFileDys)
            .collect(
                Collectors.toMap(
                    i -> i.getLong("id"), i -> i, (existing, replacement) -> existing));
    // 构建入参
    List<QueryFileMappingInfoDTO> queryDtos = new ArrayList<>(dataSize);
    // Each file id must exist in hspm_ermanfile, because the record is used without a null check.
    for (KeyValueDTO<Long, Long> fileIdToChgIdDto : fileIdToChgIdDtoList) {
      QueryFileMappingInfoDTO queryDto = new QueryFileMappingInfoDTO();
      // 档案id
      Long erManFileId = fileIdToChgIdDto.getKey();
      // 变动单id
      Long chgActionId = fileIdToChgIdDto.getValue();
      queryDto.setErmanFileId(erManFileId);
      // 人员档案，人员id,雇员id
      DynamicObject erManFile = fileIdToErManFileMap.get(erManFileId);
      queryDto.setDepEmpId(erManFile.getLong("depemp.id"));
      queryDto.setPersonId(erManFile.getLong("person.id"));
      queryDto.setEmployeeId(erManFile.getLong("employee.id"));
      queryDto.setChgActionId(chgActionId);
      queryDtos.add(queryDto);
    }

    LOG.info("###HPFSNewChgSerivce.queryFileMappingInfoByFileId, queryDtos:{}", JSON.toJSONString(queryDtos));
    Map<String, Map<String, Object>> fileMappingInfoMap = queryFileMappingInfo(queryDtos);
    // 根据入参构建返回值
    Map<String, Map<String, Object>> resultMap = new HashMap<>(dataSize);
    // Keys here match the inner keys directly; pairs with nothing loaded map to null.
    for (QueryFileMappingInfoDTO queryDto : queryDtos) {
      String key = HRStringUtils.format(COMMON_FORMAT_STR, queryDto.getErmanFileId(), queryDto.getChgActionId());
      resultMap.put(key, fileMappingInfoMap.get(key));
    }
    return resultMap;
  }

  /**
   * 1.查询该申请自己设置的关联逻辑
   * 2.根据档案id、任职经历、人员、雇员、关联实体，再关联信息组集对应的实体表中查询数据。
   *
   * 查询的是当前版本的那一行数据
   *
   * @return 档案id-变动单id为key的关联信息
   */
  private Map<String, Map<String, Object>> queryFileMappingInfo(
      List<QueryFileMappingInfoDTO> queryDtos) {
    Map<String, Map<String, Object>> resultMap = new HashMap<>();
    List<Long> chgActionIds =
        queryDtos.stream()
            .map(QueryFileMappingInfoDTO::getChgActionId)
            .collect(Collectors.toList());
    LOG.info("###HPFSNewChgSerivce.queryFileMappingInfo, chgActionIds:{}",
        JSON.toJSONString(chgActionIds));
    QFilter qFilter = new QFilter("id", QCP.in, chgActionIds);
    DynamicObject[] chgActionDys =
        RepositoryUtils.queryDynamicObjects(
            "hpfs_chgaction", "id,number,isnewchgaction,filemapping", qFilter);
    Map<Long, Long> chgActionIdMapFileMappingIdMap = new HashMap<>(chgActionDys.length);
    List<Long> fileMappingIds = new ArrayList<>(chgActionDys.length);
    // Every returned action is recorded with its mapping id, but only positive ids are collected
    // for the manager query.
    for (DynamicObject chgActionDy : chgActionDys) {
      long fileMappingId = chgActionDy.getLong("filemapping.id");
      chgActionIdMapFileMappingIdMap.put(chgActionDy.getLong("id"), fileMappingId);
      if (fileMappingId > 0) {
        fileMappingIds.add(fileMappingId);
      }
    }
    LOG.info("###HPFSNewChgSerivce.queryFileMappingInfo, fileMappingIds:{}",JSON.toJSONString(fileMappingIds));
    // With no mapping to read, no pair can have values, so the empty map is returned before any
    // further query.
    if (HRCollUtil.isEmpty(fileMappingIds)) {
      return resultMap;
    }
    qFilter = new QFilter("id", QCP.in, fileMappingIds);
    DynamicObject[] fileMapManagerDys =
        RepositoryUtils.queryDynamicObjects("hpfs_filemapmanager", "", qFilter);
    Map<Long, DynamicObject> fileMapManagersMap =
        Arrays.stream(fileMapManagerDys)
            .collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (existing, replacement) -> existing));

    QFilter tempQf;
    String targetEntity;
    for (QueryFileMappingInfoDTO queryDto : queryDtos) {
      Long erManFileId = queryDto.getErmanFileId();
      Long chgActionId = queryDto.getChgActionId();
      Long mapFileMappingId = chgActionIdMapFileMappingIdMap.get(chgActionId);
      // A pair whose action was not returned by the action query has no mapping id and is skipped.
      if (!HRObjectUtils.isEmpty(mapFileMappingId)) {
        DynamicObject fileMapManagerDy = fileMapManagersMap.get(mapFileMappingId);
        LOG.info("###HPFSNewChgSerivce.queryFileMappingInfo, mapFileMappingId:{}", mapFileMappingId);
        DynamicObjectCollection fileMapEntryEntity =
            fileMapManagerDy.getDynamicObjectCollection("entryentity");
        List<String> entityNumbers =
            fileMapEntryEntity.stream()
                .map(i -> i.getString("targetentity.number"))
                .collect(Collectors.toList());
        // This classify lookup runs once per pair, even when pairs share the same action.
        QFilter entityQFilter = new QFilter("entity", QCP.in, entityNumbers);
        // 实体和实体类型的对应关系
        DynamicObject[] personEntityConfDys =
            RepositoryUtils.queryDynamicObjects(
                "hrpi_personentityconf", "id,entity,classify", entityQFilter);
        Map<String, String> entityToClassifyMap =
            Arrays.stream(personEntityConfDys)
                .collect(Collectors.toMap(
                        i -> i.getString("entity"), i -> i.getString("classify"), (existing, replacement) -> existing));

        // Filled across all entry rows of the mapping. A source field tag set by an earlier entry
        // or sub-entry row is not overwritten, so the first non-null mapped value wins.
        Map<String, Object> targetEntitiesMap = new HashMap<>();
        for (DynamicObject mapItem : fileMapEntryEntity) {
          // 目标实体
          targetEntity = mapItem.getString("targetentity.number");
          // 获取目标实体的过滤条件
          tempQf = getQfByClassify(entityToClassifyMap.get(targetEntity), queryDto);
          // Entities with no hrpi_personentityconf row, or with a classify outside the three
          // attached types, are not queried.
          if (HRObjectUtils.isEmpty(tempQf)) {
            continue;
          }
          // The field rows come from the first sub-entry property found on the entry row's type,
          // not from a fixed property name.
          DynamicObjectCollection subDysDB = HPFSNewChgSerivce.getSubDysDB(mapItem);
          List<String> selectFields = new ArrayList<>();
          String sourcefieldtag;
          String targetfieldtag;
          Boolean loadpersoninfo;
          Object obj;
          // Only rows flagged loadpersoninfo with a non-blank target field join the select list;
          // when none qualify, the entity is never queried.
          for (DynamicObject subEntryItem : subDysDB) {
            targetfieldtag = subEntryItem.getString("targetfieldnew.number");
            loadpersoninfo = subEntryItem.getBoolean("loadpersoninfo");
            if (Boolean.TRUE.equals(loadpersoninfo) && !HRStringUtils.isBlank(targetfieldtag)) {
              selectFields.add(targetfieldtag);
            }
          }
          if (HRCollUtil.isNotEmpty(selectFields)) {
            DynamicObject[] targetEntityDys =
                RepositoryUtils.queryDynamicObjects(
                    targetEntity, String.join(",", selectFields), tempQf);
            // Only the first returned row is read; any further matching rows are ignored.
            if (HRArrayUtils.isNotEmpty(targetEntityDys)) {
              LOG.info("###HPFSNewChgSerivce.queryFileMappingInfo, targetEntity:{},id:{},selectFields:{}",
                  targetEntity, targetEntityDys[0].getLong("id"), String.join(",", selectFields));
              // 取第一行数据，已有值的源字段不覆盖
              for (DynamicObject subEntryItem : subDysDB) {
                sourcefieldtag = subEntryItem.getString("sourcefieldtag");
                targetfieldtag = subEntryItem.getString("targetfieldnew.number");
                loadpersoninfo = subEntryItem.getBoolean("loadpersoninfo");
                // Boolean.TRUE.equals treats a null loadpersoninfo as false, so obj stays null and
                // the check below skips the row.
                obj =
                    Boolean.TRUE.equals(loadpersoninfo) ? targetEntityDys[0].get(targetfieldtag) : null;
                // Example: entries for E1 and then E2 both map tag "a". E1's value is kept and
                // E2's is dropped, but if E1's value is null, "a" stays open for E2.
                if (Boolean.FALSE.equals(loadpersoninfo)
                    || null == obj
                    || null != targetEntitiesMap.get(sourcefieldtag)) {
                  continue;
                }
                targetEntitiesMap.put(sourcefieldtag, obj);
              }
            }
          }
        }
        // 以档案id-变动单id为key
        if (HRMapUtils.isNotEmpty(targetEntitiesMap)) {
          // A pair with nothing loaded gets no key here, which the public methods return as a null
          // value.
          resultMap.put(HRStringUtils.format(COMMON_FORMAT_STR, erManFileId, chgActionId), targetEntitiesMap);
        }
      }
    }
    return resultMap;
  }

  /**
   * 根据实体类型的不同拼装查询条件
   *
   * @param classify 实体的实体类型
   * @param queryDto 查询入参
   * @return 查询条件，未知实体类型时为null
   */
  private QFilter getQfByClassify(String classify, QueryFileMappingInfoDTO queryDto) {
    // Every filter requires iscurrentversion "1", so only the current-version row can match, and
    // the in-clause is given a single id. Example: classify "empattached" with employee 9 gives
    // iscurrentversion = "1" and employee in 9. A null or unknown classify returns null.
    QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, "1");
    if (HPFSNewChgSerivce.CLASSIFY_PERATTACHED.equals(classify)) {
      return qFilter.and("person", QCP.in, queryDto.getPersonId());
    } else if (HPFSNewChgSerivce.CLASSIFY_DEPEMPATTACHED.equals(classify)) {
      return qFilter.and("depemp", QCP.in, queryDto.getDepEmpId());
    } else if (HPFSNewChgSerivce.CLASSIFY_EMPATTACHED.equals(classify)) {
      return qFilter.and("employee", QCP.in, queryDto.getEmployeeId());
    }
    return null;
  }

  /**
   * get sub entry collection
   *
   * @param dyDB aim entity data
   * @return sub entry collection
   */
  private static DynamicObjectCollection getSubDysDB(DynamicObject dyDB) {
    // Reads the sub-entry properties from this row's own type and returns the first one's
    // collection for this row. A type without any throws KDBizException.
    DataEntityPropertyCollection properties = dyDB.getDynamicObjectType().getProperties();
    List<SubEntryProp> list = InfoGroupHelper.getSubEntryProp(properties);
    if (CollectionUtils.isEmpty(list)) {
      throw new KDBizException("error");
    }
    return (DynamicObjectCollection) list.get(0).getValue(dyDB);
  }

  /**
   * Per-pair carrier built by the public lookups: the caller supplies the key and chgActionId, and
   * the hspm_ermanfile row fills in the other ids. fastjson serializes it through its getters for
   * the log lines.
   */
  public static class QueryFileMappingInfoDTO {
    Long ermanFileId;
    Long depEmpId;
    Long personId;
    Long employeeId;
    Long chgActionId;

    public Long getErmanFileId() {
      return ermanFileId;
    }

    public void setErmanFileId(Long ermanFileId) {
      this.ermanFileId = ermanFileId;
    }

    public Long getDepEmpId() {
      return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
      this.depEmpId = depEmpId;
    }

    public Long getChgActionId() {
      return chgActionId;
    }

    public void setChgActionId(Long chgActionId) {
      this.chgActionId = chgActionId;
    }

    public Long getPersonId() {
      return personId;
    }

    public void setPersonId(Long personId) {
      this.personId = personId;
    }

    public Long getEmployeeId() {
      return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
      this.employeeId = employeeId;
    }
  }
}
