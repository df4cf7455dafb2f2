package com.calrivio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The stage's UI packages and node classes. Items are named by path ("main/img/gold": package
 * name, then the path inside the package) or by url ("ui://" + package id + item id).
 */
public class Fairygui {
    public interface IFactory {
        GNode create();
    }

    final GStage m_stage;
    private final ObjectMap<String, IFactory> m_classes = new ObjectMap<>();
    private final ObjectMap<String, UIPackage> m_packagesByFile = new ObjectMap<>();
    private final Array<UIPackage> m_packages = new Array<>(UIPackage.class);

    public Fairygui(GStage stage) {
        m_stage = stage;
    }

    /** Registered classes win over the built-in ones of the same name. */
    public void addClass(String name, IFactory factory) {
        m_classes.put(name, factory);
    }

    /** Reads a package file once; a second call for the same file returns the same package. */
    public UIPackage addPackage(String fuiPath) {
        UIPackage pkg = m_packagesByFile.get(fuiPath);
        if (pkg == null) {
            pkg = new UIPackageReader(this).read(Gdx.files.internal(fuiPath));
            m_packagesByFile.put(fuiPath, pkg);
            m_packages.add(pkg);
        }
        return pkg;
    }

    /** The item under a path or url, unbound; null if unknown. */
    UIPackageItem findItem(String name) {
        if (name == null) {
            return null;
        }
        if (name.startsWith("ui://")) {
            for (UIPackage pkg : m_packages) {
                if (name.startsWith(pkg.m_id, 5)) {
                    UIPackageItem item = pkg.getItemById(name.substring(5 + pkg.m_id.length()));
                    if (item != null) {
                        return item;
                    }
                }
            }
            return null;
        }
        int slash = name.indexOf('/');
        if (slash > 0) {
            String pkgName = name.substring(0, slash);
            for (UIPackage pkg : m_packages) {
                if (pkg.m_name.equals(pkgName)) {
                    return pkg.getItemByPath(name.substring(slash + 1));
                }
            }
        }
        return null;
    }

    /** The item under a path or url, with its texture, font or audio bound; null if unknown. */
    public UIPackageItem getItem(String name) {
        UIPackageItem item = findItem(name);
        if (item != null && !item.bound) {
            item.owner.bindItem(item);
        }
        return item;
    }

    public GNode createWithUrl(String url) {
        UIPackageItem item = getItem(url);
        if (item == null) {
            throw new FuiException("unknown package item: " + url);
        }
        return createWithItem(item);
    }

    /** Builds the item's node (class by item.className), its children, then afterFuiComponent. */
    public GNode createWithItem(UIPackageItem item) {
        if (!item.bound) {
            item.owner.bindItem(item);
        }
        GNode node = createWithName(item.className);
        node.initWithFuiItem(item);
        node.afterFuiComponent(item.componentData != null ? item.componentData.customJson : null);
        return node;
    }

    /** A new node of a registered or built-in class, without package data. */
    public GNode createWithName(String className) {
        IFactory factory = m_classes.get(className);
        if (factory != null) {
            return factory.create();
        }
        switch (className) {
            case "Sprite":
                return new GSprite();
            case "Scale9Sprite":
                return new GScale9Sprite();
            case "GNode":
            case "Component":
                return new GNode();
            case "GButton":
                return new GButton();
            case "GLabel":
                return new GLabel();
            case "GProgressBar":
                return new GProgressBar();
            case "GListView":
                return new GListView();
            case "GTextField":
                return new GTextField();
            case "GLoader":
                return new GLoader();
            default:
                throw new FuiException("unknown node class: " + className);
        }
    }

    /** Drops the packages; textures and audio belong to the asset manager. */
    public void dispose() {
        m_packages.clear();
        m_packagesByFile.clear();
        m_classes.clear();
    }
}
