// Stand-in for the host platform: deploys the application (sample rows, upgrade SQL, deploy table),
// then serves lines "<class> <method> <JSON array of arguments>" from standard input, as its service
// dispatcher and deploy tool would, printing each result as one line of JSON.
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class Host {
    private static final DBRoute SYS_META = new DBRoute("sys.meta");

    public static void main(String[] args) throws IOException {
        setUp(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println(call(line.trim().split(" ", 3)));
            }
        }
    }

    /** Loads the sample rows, runs the upgrade SQL on route hr and creates the deploy table. */
    public static void setUp(String samplePath) throws IOException {
        RepositoryUtils.load(samplePath);
        String script = new String(Host.class.getResourceAsStream("/hpfs_upgrade.sql").readAllBytes(), StandardCharsets.UTF_8);
        for (String sql : script.split(";")) {
            if (!sql.isBlank()) {
                DB.update(new DBRoute("hr"), sql, null);
            }
        }
        DB.update(SYS_META, "create table t_bas_deployinfodetail (ffilename varchar(200))", null);
    }

    private static String call(String[] line) {
        try {
            Object service = Class.forName(line[0]).getDeclaredConstructor().newInstance();
            Method method = Arrays.stream(service.getClass().getMethods()).filter(m -> m.getName().equals(line[1]))
                    .findFirst().orElseThrow(() -> new NoSuchMethodException(line[1]));
            JSONArray json = JSON.parseArray(line.length > 2 ? line[2] : "[]");
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = json.getObject(i, method.getGenericParameterTypes()[i]);
            }
            Object result = method.invoke(service, args);
            if (service instanceof IUpgradeService) {
                DB.update(SYS_META, "insert into t_bas_deployinfodetail (ffilename) values (?)", new Object[] {args[3]});
            }
            return JSON.toJSONString(result, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNonStringKeyAsString,
                    SerializerFeature.DisableCircularReferenceDetect);
        } catch (InvocationTargetException e) {
            return "error: " + e.getCause().getClass().getName() + ": " + e.getCause().getMessage();
        } catch (Exception e) {
            return "error: " + e.getClass().getName() + ": " + e.getMessage();
        }
    }
}
