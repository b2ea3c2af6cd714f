// The Android build step (Maven runs it at generate-sources): puts the Android libraries on the
// class path, makes the R classes and the resource apk with Debian's aapt, turns the Compose
// strings into the Res accessors and their .cvr data, and leaves out the sources of open issues.
import groovy.io.FileType
import groovy.xml.XmlSlurper
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest

def system = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def repos = project.remoteProjectRepositories
def props = project.properties
def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)

// Gradle's rule: the highest version of each module that any path asks for.
def best = [:], scopes = [:]
['android.deps': 'compile', 'android.test.deps': 'test'].each { prop, scope ->
    def queue = new ArrayDeque(props[prop].trim().split(/\s+/).collect { it.split(':') as List })
    while (queue) {
        def (g, a, v) = queue.poll()
        v = v.replaceAll(/[\[\]()]/, '').split(',')[0]
        def key = "$g:$a".toString()
        scopes.putIfAbsent(key, scope)
        if (best[key] && new ComparableVersion(best[key]) >= new ComparableVersion(v)) continue
        best[key] = v
        def request = new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null)
        system.readArtifactDescriptor(rs, request).dependencies
            .findAll { it.scope in ['compile', 'runtime'] && !it.optional }
            .each { queue << [it.artifact.groupId, it.artifact.artifactId, it.artifact.version] }
    }
}

def resolve = { g, a, v, ext ->
    try {
        system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (ignored) { null }
}
def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) f.mkdirs() else { f.parentFile.mkdirs(); f.withOutputStream { it << z.getInputStream(e) } }
        }
    }
}
def hasClasses = { File jar ->
    new ZipFile(jar).withCloseable { z -> z.entries().any { it.name.endsWith('.class') && !it.name.startsWith('META-INF') } }
}
def copyTree = { File from, File to, Closure<String> edit ->
    from.eachFileRecurse(FileType.FILES) { f ->
        def out = new File(to, from.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        if (edit && f.name.endsWith('.xml')) out.setText(edit(f.getText('UTF-8')), 'UTF-8') else out.bytes = f.bytes
    }
}

def jars = [], resDirs = [], packages = []
def addAar = { String key, String v, String scope, File aar ->
    def dir = new File(target, 'aar/' + key.replace(':', '_'))
    unzip(aar, dir)
    ([new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles() ?: []).toList())
        .findAll { it.exists() }.eachWithIndex { jar, i -> jars << [key, v, scope, jar, i] }
    def res = new File(dir, 'res'), rTxt = new File(dir, 'R.txt')
    if (res.directory) {
        def copy = new File(target, 'aar-res/' + key.replace(':', '_'))
        copyTree(res, copy) {
            it.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
              .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
        }
        if (copy.directory) resDirs << copy
    }
    if (res.directory || rTxt.length() > 0) {
        packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
    def assets = new File(dir, 'assets')
    if (assets.directory) copyTree(assets, classes, null)
}

best.each { key, v ->
    def (g, a) = key.split(':')
    def aar = resolve(g, a, v, 'aar')
    if (aar) addAar(key, v, scopes[key], aar)
    else {
        def jar = resolve(g, a, v, 'jar')
        if (!jar) throw new IllegalStateException("$key:$v resolves neither as aar nor as jar")
        if (hasClasses(jar)) jars << [key, v, scopes[key], jar, 0]
    }
}
// What Maven resolved itself (Robolectric's side) stays, unless listed above; its AARs are unpacked.
def kept = project.artifacts.findAll { !best.containsKey("$it.groupId:$it.artifactId".toString()) }
kept.findAll { it.type == 'aar' }.each { addAar("$it.groupId:$it.artifactId", it.version, it.scope, it.file) }
kept.removeAll { it.type == 'aar' }
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def artifacts = new LinkedHashSet(kept)
jars.each { key, v, scope, jar, i ->
    def (g, a) = key.split(':')
    def artifact = new org.apache.maven.artifact.DefaultArtifact(g, a, v, scope, 'jar', i ? "lib$i" : null, handler)
    artifact.file = jar
    artifacts << artifact
}
project.resolvedArtifacts = artifacts

// R classes for the app and every library, and the resource apk that Robolectric loads.
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def appPackage = new XmlSlurper().parse(manifest).@package.text()
def gen = new File(target, 'generated-sources/r')
def apk = new File(target, 'resources.apk')
gen.mkdirs()
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
            '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen, '-F', apk]
def appRes = new File(base, 'src/main/res')
([appRes].findAll { it.directory } + resDirs).each { aapt += ['-S', it] }
if (packages) aapt += ['--extra-packages', packages.unique().join(':')]
def process = aapt*.toString().execute()
process.consumeProcessOutput(System.out, System.err)
if (process.waitFor() != 0) throw new IllegalStateException('aapt failed')
def testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_resource_apk=$apk\nandroid_merged_manifest=$manifest\nandroid_custom_package=$appPackage\n"

// Compose strings: one record a line in the .cvr file, and a Res.string accessor for each key.
def resPackage = 'shikiapp.composeapp.generated.resources'
def cvrPath = "composeResources/$resPackage/values/strings.commonMain.cvr"
def cvr = new StringBuilder('version:0\n')
def kt = new StringBuilder("""@file:OptIn(InternalResourceApi::class)
package $resPackage

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

object Res { object string }

private fun s(key: String, offset: Long, size: Long) = StringResource(
    "string:\$key", key, setOf(ResourceItem(emptySet(), "$cvrPath", offset, size))
)
""")
new XmlSlurper().parse(new File(base, 'src/main/composeResources/values/strings.xml')).string.each {
    def key = it.@name.text()
    def text = it.text().replace('\\n', '\n').replace("\\'", "'").replace('\\"', '"')
    def line = "string|$key|${text.getBytes('UTF-8').encodeBase64()}"
    kt << "private val _$key = s(\"$key\", ${cvr.length()}, ${line.length()})\n"
    kt << "val Res.string.$key: StringResource get() = _$key\n"
    cvr << line << '\n'
}
def cvrFile = new File(classes, cvrPath)
cvrFile.parentFile.mkdirs()
cvrFile.text = cvr.toString()
def compose = new File(target, 'generated-sources/compose')
compose.mkdirs()
new File(compose, 'Res.kt').text = kt.toString()

// Kotlin compiles these files: the sources and stand-ins without the left-out ones, R and the
// accessors.
def sourceRoot = new File(base, 'src/main/java')
def leftOut = props['leftout.sources'].trim().split(/\s+/).findAll().collect {
    new File(props['src'], it).canonicalFile
}
def sources = []
[sourceRoot, new File(base, 'stubs')].findAll { it.directory }.each { root ->
    root.eachFileRecurse(FileType.FILES) {
        if (it.name ==~ (root == sourceRoot ? /.*\.(kt|java)/ : /.*\.kt/) && !(it.canonicalFile in leftOut)) sources << it.path
    }
}
project.compileSourceRoots.clear()
(sources + [gen.path, compose.path]).each { project.addCompileSourceRoot(it) }
