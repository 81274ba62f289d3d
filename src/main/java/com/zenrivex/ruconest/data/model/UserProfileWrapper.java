package com.zenrivex.ruconest.data.model;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

/**
 * Holds the parent profile, the currently selected profile and the child profile records
 * of a user.
 */
public class UserProfileWrapper {
    private UserProfile parent;
    private UserProfile currentProfile;
    private List<UserProfile> childrenRecords;

    // Whether changes to parent profile should also update its children accounts, if any were retrieved.
    private Boolean updateChildren = true;

    /**
     * The children list is held by reference, not copied.
     */
    public UserProfileWrapper(Builder bldr) {
        this.parent = bldr.parent;
        this.currentProfile = bldr.currentProfile;
        this.childrenRecords = bldr.childrenRecords;
        this.updateChildren = bldr.updateChildren;
    }

    public UserProfile getParent() {
        return parent;
    }

    public UserProfile getCurrentProfile() {
        return currentProfile;
    }

    public List<UserProfile> getChildren() {
        return childrenRecords;
    }

    public Boolean getUpdateChildren() {
        return updateChildren;
    }

    public void setCurrentProfile(UserProfile updated) {
        this.currentProfile = updated;
    }

    /**
     * Returns true if any child profiles are present, otherwise returns false.
     */
    public boolean hasChildrenProfiles() {
        return ((this.childrenRecords != null) && !this.childrenRecords.isEmpty());
    }


    /**
     * Parent and current profile are kept as builders so that setUpdated can still change the
     * current profile before build.
     */
    public static class Builder {
        UserProfile parent;
        UserProfile currentProfile;
        List<UserProfile> childrenRecords;
        Boolean updateChildren = true;

        private UserProfile.Builder parentBuilder;
        private UserProfile.Builder currentProfileBuilder;

        /**
         * source's fields must be non-null because each profile is copied through
         * UserProfile.Builder.from. The children list is shared with source. updateChildren is not
         * taken from source and stays true unless setUpdateChildren is called.
         */
        public Builder from(UserProfileWrapper source) {
            this.parentBuilder = new UserProfile.Builder().from(source.parent);
            this.childrenRecords = source.childrenRecords;
            this.currentProfileBuilder = new UserProfile.Builder().from(source.currentProfile);
            return this;
        }

        public Builder setParentProfile(UserProfile source) {
            this.parentBuilder = new UserProfile.Builder().from(source);
            return this;
        }

        public Builder setCurrentProfile(UserProfile source) {
            this.currentProfileBuilder = new UserProfile.Builder().from(source);
            return this;
        }

        /**
         * Sets the child profile records of the parent. A null value is replaced by an empty
         * list when building.
         */
        public Builder setChildrenRecords(List<UserProfile> children) {
            this.childrenRecords = children;
            return this;
        }

        /**
         * Requires from or setCurrentProfile to have been called first; otherwise
         * currentProfileBuilder is null and this throws.
         */
        public Builder setUpdated(LocalDateTime updated) {
            this.currentProfileBuilder.setUpdated(updated);
            return this;
        }

        /**
         * Set to false to update the parent profile without updating its children accounts.
         */
        public Builder setUpdateChildren(Boolean update) {
            this.updateChildren = update;
            return this;
        }

        public UserProfileWrapper build() {

            // A missing parent or current profile is built from a blank builder, so neither getter
            // returns null after build.
            if (this.parentBuilder == null) {
                this.parentBuilder = new UserProfile.Builder();
            }
            if (this.currentProfileBuilder == null) {
                this.currentProfileBuilder = new UserProfile.Builder();
            }
            if (childrenRecords == null) {
                this.childrenRecords = new ArrayList<>();
            }

            // Parent and current profile are built from separate builders, so they are distinct
            // objects even when copied from the same profile.
            this.parent = parentBuilder.build();
            this.currentProfile = currentProfileBuilder.build();
            return new UserProfileWrapper(this);
        }
    }
}
